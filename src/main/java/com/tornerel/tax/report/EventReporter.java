/*
 * Sends ad tracking GETs and event POSTs over HTTP, and keeps failed tracking records for later
 * retry. trackUrl and trackUrls accept only URLs that start with one of two prefixes. Each builds
 * a JSON feedback record before its GET, so a failed request can be saved through
 * FailedEventStore. trackEvent and trackEventWithExtras POST a body built from an AdResponse, the
 * action, buildPayload's output and the send time, and trackEventWithExtras also merges in caller
 * extras. postReport wraps one event in an array inside a ReportBody and sends it through
 * RequestSender to the URL from ConfigStore.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.AdServiceHub;
import com.tornerel.tax.core.DeviceUtils;
import com.tornerel.tax.core.config.ConfigStore;
import com.tornerel.tax.model.AdResponse;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;
import com.tornerel.tax.net.HttpRequest2;
import com.tornerel.tax.net.RequestSender;
import com.tornerel.tax.net.http.HttpMethod;
import com.tornerel.tax.protocol.request.report.ReportBody;

import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EventReporter {
    /**
     * Log tag used by most log calls below; the result branches inside trackUrl and postReport's
     * listener pass their own tag strings instead.
     */
    public static final String TAG = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});

    /**
     * Returns silently on an empty url and drops URLs that fail the prefix check; otherwise it
     * fires one GET, passing 2 to HttpHelper.get. The listener calls the callback on both
     * outcomes, so callback must be non-null whenever a request is made.
     */
    public static void trackUrl(final Context context, final String url, String requestId, final TrackCallback callback) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Stays empty when requestId is empty, so log lines then carry no prefix; otherwise
        // requestId sits between two fixed fragments.
        String trackScene = "";
        if (!TextUtils.isEmpty(requestId)) {
            trackScene = new StringBuilder(StringCipher.Decryptor.decrypt(new byte[]{-33}, new byte[]{-124, -80}))
                    .append(requestId)
                    .append(StringCipher.Decryptor.decrypt(new byte[]{-92, 96}, new byte[]{-7, 64}))
                    .toString();
        }
        // Both prefix tests run on url.toLowerCase(), so the match ignores case; a URL that fails
        // both is logged and no request or stored record is made.
        if (!url.toLowerCase().startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}))
                && !url.toLowerCase().startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(TAG, trackScene
                    + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-103, -26})
                    + url);
            return;
        }
        LogUtil.iv(TAG, trackScene
                + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{19, 31})
                + url);

        // The record is built before the request so the failure branch can save it, and trackStart
        // is taken here so the record and the later request report share one start time.
        JSONObject jsonFeedback = new JSONObject();
        final long trackStart = System.currentTimeMillis();
        try {
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-119, -70}), url);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-32, 85}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{92, -119}));
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{2, 33}), trackStart);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-13, 26}), requestId);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        // trackScene is reassigned above, so it is copied into a final local that the anonymous
        // listener can capture.
        final String finalTrackScene = trackScene;

        HttpHelper.get(url, 2, null, new HttpHelper.ResultListener() {
            @Override
            public void onResult(int responseCode, String errorMessage, String response) {
                // Codes from 200 up to 399 count as success, so redirects are not stored; 400 and
                // above, and anything below 200, take the failure branch.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {//success
                    LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-39, 114}), finalTrackScene
                            + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{79, 85})
                            + responseCode
                            + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{})
                            + errorMessage);
                    // A working request prompts FailedEventStore to schedule a retry, so earlier
                    // stored records get another chance after a success.
                    FailedEventStore.getInstance(context).scheduleRetry();
                    callback.onTrackSuccess("");
                } else {
                    LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-107, -54}), finalTrackScene
                            + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-111, 51})
                            + responseCode
                            + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{})
                            + errorMessage
                            + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{})
                            + url);
                    // With a null context the store is reached through TorneRelAds.getContext(),
                    // so the failed record is still saved.
                    if (context != null) {
                        FailedEventStore.getInstance(context).saveEvent(jsonFeedback.toString());
                    } else {
                        FailedEventStore.getInstance(TorneRelAds.getContext()).saveEvent(jsonFeedback.toString());
                    }
                    callback.onTrackFail(0, "");
                }
                // Runs after either branch, so each completed request is reported with its code,
                // message, body, start time and requestId.
                new RequestReporter().reportRequest(url, responseCode, errorMessage, response, trackStart, requestId);
            }
        });
    }

    /**
     * A null list returns at once; empty or rejected entries are skipped with continue, so the
     * remaining URLs still go out. There is no caller callback here; each GET gets its own
     * TrackResultListener.
     */
    public static void trackUrls(final Context context, List<String> urls, String requestId) {
        if (urls == null) {
            return;
        }
        for (String url : urls) {
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // Rebuilt on every pass although it depends only on requestId.
            String trackScene = "";
            if (!TextUtils.isEmpty(requestId)) {
                trackScene = new StringBuilder(StringCipher.Decryptor.decrypt(new byte[]{29}, new byte[]{}))
                        .append(requestId)
                        .append(StringCipher.Decryptor.decrypt(new byte[]{-15, -108}, new byte[]{-84, -76}))
                        .toString();
            }

            // Same two-prefix check as trackUrl, written as if/else: the accepted branch logs and
            // falls through to the request, and the other logs and moves to the next URL.
            if (url.toLowerCase().startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}))
                    || url.toLowerCase().startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-36, 41}))) {
                LogUtil.iv(TAG, trackScene
                        + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-78, 101})
                        + requestId
                        + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{})
                        + url);
            } else {
                LogUtil.iv(TAG, trackScene
                        + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-64, 35})
                        + url);
                continue;
            }

            // Each URL gets its own record and start time, so no listener sees another request's
            // data.
            JSONObject jsonFeedback = new JSONObject();
            final long trackStart = System.currentTimeMillis();
            try {
                jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{81, -79}), url);
                jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-81, -92}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-67, 95}));
                jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-80, -109}), trackStart);
                jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-40, -106}), requestId);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }

            // The listener is given the scene, context, url, record, start time and requestId, the
            // same values trackUrl's inline listener captures.
            HttpHelper.get(url, 2, null,
                    new TrackResultListener(trackScene, context, url, jsonFeedback, trackStart, requestId));
        }
    }

    /**
     * Returns when finalUrl is empty or response is null. Unlike the track methods it sends a POST
     * whose body is the JSON record, and it uses action rather than a requestId for the log
     * prefix.
     */
    public static void trackEvent(final Context context, final String finalUrl, final String action, long timestamp, AdResponse response) {
        if (TextUtils.isEmpty(finalUrl) || response == null || TextUtils.isEmpty(finalUrl)) {
            return;
        }
        String trackScene = "";
        if (!TextUtils.isEmpty(action)) {
            trackScene = new StringBuilder(StringCipher.Decryptor.decrypt(new byte[]{103}, new byte[]{}))
                    .append(action).append(StringCipher.Decryptor.decrypt(new byte[]{36, 42}, new byte[]{}))
                    .toString();
        }

        if (finalUrl.toLowerCase().startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-121, 80}))
                || finalUrl.toLowerCase().startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
            LogUtil.iv(TAG, trackScene
                    + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-2, 114})
                    + action + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{})
                    + finalUrl);
        } else {
            LogUtil.iv(TAG, trackScene
                    + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{})
                    + finalUrl);
            return;
        }

        JSONObject jsonFeedback = new JSONObject();
        try {
            // The payload field takes buildPayload(timestamp, ""), which holds only the timestamp,
            // or is null when timestamp is zero or less; org.json's put with a null value leaves
            // that key out.
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{36}, new byte[]{69, 39}), response.requestId);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{-22}, new byte[]{-120, 10}), response.sessionId);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{-119}, new byte[]{-7, 86}), response.nonce);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-96, -31}), buildPayload(timestamp, ""));
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{53, -91}), action);
            // The send time is in whole seconds: 12345 ms becomes 12.
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-95, -72}), System.currentTimeMillis() / 1000);
            // customData is read from the AdServiceHub singleton and added only when it is
            // non-empty.
            if (!TextUtils.isEmpty(AdServiceHub.getInstance().customData)) {
                jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{117, 13}), AdServiceHub.getInstance().customData);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // RewardCallback is handed the scene, context, url and record so it can act on the
        // outcome.
        HttpHelper.post(finalUrl, 2, null,
                jsonFeedback.toString(), new RewardCallback(trackScene, context, finalUrl, jsonFeedback));
    }

    /**
     * Builds the same base record as trackEvent, without customData, then copies each key of
     * extras over it, so an extras key with a base name replaces the base value. extras must be
     * non-null, since keys() is called on it.
     */
    public static void trackEventWithExtras(
            final Context context, final String url, final String action, long timestamp, AdResponse response, JSONObject extras, ReportCallback callback) {
        if (TextUtils.isEmpty(url) || response == null || TextUtils.isEmpty(url)) {
            return;
        }
        String tag = "";
        if (!TextUtils.isEmpty(action)) {
            tag = new StringBuilder(StringCipher.Decryptor.decrypt(new byte[]{-54}, new byte[]{-111, -69}))
                    .append(action)
                    .append(StringCipher.Decryptor.decrypt(new byte[]{-89, 45}, new byte[]{-6, 13}))
                    .toString();
        }

        // The accepted branch does nothing and writes no log; only rejected URLs are logged before
        // returning.
        if (url.toLowerCase().startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}))
                || url.toLowerCase().startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
        } else {
            LogUtil.iv(TAG, tag
                    + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-41, -17})
                    + url);
            return;
        }

        JSONObject jsonFeedback = new JSONObject();
        try {
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{-65}, new byte[]{-34, -64}), response.requestId);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{0}, new byte[]{98, 13}), response.sessionId);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{-56}, new byte[]{-72, -20}), response.nonce);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-61, -65}), buildPayload(timestamp, ""));
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-41, 64}), action);
            jsonFeedback.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-8, -23}), System.currentTimeMillis() / 1000);
            // The merge runs inside the try, so a JSONException on one key stops it and the POST
            // goes ahead with the keys added so far.
            Iterator<String> keys = extras.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                jsonFeedback.put(key, extras.opt(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // ExtrasEventCallback receives the caller's ReportCallback along with the tag, context,
        // url and record.
        HttpHelper.post(url, 2, null,
                jsonFeedback.toString(), new ExtrasEventCallback(tag, callback, context, url, jsonFeedback));
    }


    /**
     * Returns a JSON string with up to two fields, or null when neither is set. For example,
     * timestamp 0 and an empty clickTimeStamp give null, while timestamp 5 and an empty
     * clickTimeStamp give an object with one numeric field. Any exception also gives null.
     */
    public static String buildPayload(long timestamp, String clickTimeStamp) {
        try {
            JSONObject payload = new JSONObject();
            if (timestamp > 0) {
                payload.put(StringCipher.Decryptor.decrypt(new byte[]{-39}, new byte[]{-83, 19}), timestamp);
            }
            if (!TextUtils.isEmpty(clickTimeStamp)) {
                payload.put(StringCipher.Decryptor.decrypt(new byte[]{29}, new byte[]{111, -21}), clickTimeStamp);
            }
            if (payload.length() > 0) {
                return payload.toString();
            }
        } catch (Exception ignore) {
        }
        return null;
    }

    /**
     * Passed through trackEventWithExtras to ExtrasEventCallback; it declares no methods.
     */
    public interface ReportCallback {

    }

    /**
     * Copies seven PendingEvent fields into a fresh object; null fields are left out by put. An
     * exception stops at the failing field, and the partly filled object is still returned.
     */
    public static JSONObject toJsonObject(PendingEvent pendingEvent) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-108, 72}), pendingEvent.requestId);
            jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-116, -15}), pendingEvent.adUnitId);
            jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-22, 20}), pendingEvent.adType);
            jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-58, 85}), pendingEvent.placement);
            jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{79, -5}), pendingEvent.networkName);
            jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-19, 99}), pendingEvent.extra);
            jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{100, -50}), pendingEvent.timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Sends one event through RequestSender to ConfigStore's report URL, with DeviceUtils headers
     * and a ReportBody built for channel and app_id. The response is only logged; nothing is
     * stored on failure.
     */
    public static void postReport(Context context, String event_type, String ad_id, String
            ad_format, String request_id, String channel, String app_id) {
        HttpRequest2 request = new HttpRequest2(HttpMethod.Method.POST);
        request.url = ConfigStore.getReportUrl();
        request.headers = DeviceUtils.buildHeaders();
        ReportBody body = DeviceUtils.buildReportBody(context, channel, app_id);
        try {
            // The four event values go into one object, which is wrapped in a one-element array
            // under a single key; that wrapper becomes body.payload.
            JSONObject eventObject = new JSONObject();
            eventObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{95, 18}), event_type);
            eventObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-58, -20}), ad_id);
            eventObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{4, -36}), ad_format);
            eventObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-69, -68}), request_id);
            JSONObject jsonObject = new JSONObject();
            JSONArray jsonArray = new JSONArray();
            jsonArray.put(eventObject);
            jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{99, -65}), jsonArray);
            body.payload = jsonObject;
        } catch (Exception e) {
        }
        request.body = body;
        request.path = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        // Passes 2 to RequestSender.send, the same number the HttpHelper calls above receive.
        RequestSender.send(request, 2, new RequestSender.ResultCallback() {
            @Override
            public void onResult(int responseCode, String errorMessage, String response) {
                LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + responseCode
                                + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-118, 65})
                                + errorMessage);
            }
        });
    }
}
