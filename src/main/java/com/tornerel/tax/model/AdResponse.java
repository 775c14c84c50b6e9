/*
 * Turns a JSON response object into a serializable tree of plain fields: request identifiers, one
 * optional ad with its tracking URL lists, video and cover details, and a config made of limits
 * and SDK settings. AdResponse.fromJson reads the identifiers, builds AdData only when its key is
 * present, logs the ad name, then hands the same object to AdConfig.fromJson, which fills Limits
 * and calls SdkSettings.fromJson. Most config values come from JSON when their key is present and
 * otherwise from ConfigStore. Parsing changes shared state: SdkSettings.fromJson ends by calling
 * Checks.setEnabled, so each parse that gets that far updates that switch.
 */
package com.tornerel.tax.model;

import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.core.config.ConfigStore;
import com.tornerel.tax.link.Checks;
import com.tornerel.tax.link.NavigationUtils;
import com.tornerel.tax.log.LogUtil;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Top-level result. The id fields and ad stay null when their keys are missing, while fromJson
 * always sets config unless it throws. Every nested type also implements Serializable, so adding a
 * field of a non-serializable type would make Java serialization of the whole tree fail with
 * NotSerializableException.
 */
public class AdResponse implements Serializable {
    public String requestId;
    public String sessionId;
    public String nonce;
    public AdConfig config;
    public AdData ad;

    /**
     * Reads jsonObject in a fixed order: ids, ad block, log line, config. jsonObject must be
     * non-null, since has() is called on it directly. Keys are produced by
     * StringCipher.Decoder.decrypt at each use, and the presence check and the read each make
     * their own call.
     */
    public static AdResponse fromJson(JSONObject jsonObject) {
        AdResponse adResponse = new AdResponse();
        // An id is copied only when its key is present, so an absent key leaves the field null
        // rather than the empty string optString returns for a missing key.
        if (jsonObject.has(StringCipher.Decoder.decrypt(new byte[]{-72}, new byte[]{-39, 106}))) {
            adResponse.requestId = jsonObject.optString(StringCipher.Decoder.decrypt(new byte[]{-60}, new byte[]{-91, 92}));
        }
        if (jsonObject.has(StringCipher.Decoder.decrypt(new byte[]{-18}, new byte[]{-116, 37}))) {
            adResponse.sessionId = jsonObject.optString(StringCipher.Decoder.decrypt(new byte[]{66}, new byte[]{}));
        }
        if (jsonObject.has(StringCipher.Decoder.decrypt(new byte[]{76}, new byte[]{}))) {
            adResponse.nonce = jsonObject.optString(StringCipher.Decoder.decrypt(new byte[]{-73}, new byte[]{}));
        }

        // Stays null when the ad key is missing. In that case the log line and the ad field below
        // record null, but config is still parsed.
        AdData adData = null;
        if (jsonObject.has(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-120, 13}))) {
            adData = new AdData();
            adData.content = jsonObject.optString(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-17, 70}));
            // read but not stored
            Double aDouble = jsonObject.optDouble(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
            if (aDouble != null) {
                aDouble.floatValue();
            }
            // A missing or non-object tracking block is replaced by an empty object, so the four
            // optJSONArray reads below return null instead of failing with a NullPointerException.
            JSONObject data = jsonObject.optJSONObject(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-121, -26}));
            if (data == null) data = new JSONObject();
            List<String> impressions = NavigationUtils.jsonArrayToList(data.optJSONArray(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{})));
            // The lists are created empty with each new AdData, so skipping a null or empty result
            // keeps them empty and never null. Results are appended with addAll, keeping the JSON
            // order.
            if (impressions != null && !impressions.isEmpty()) {
                adData.impressionUrls.addAll(impressions);
            }
            List<String> starts = NavigationUtils.jsonArrayToList(data.optJSONArray(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{12, 68})));
            if (starts != null && !starts.isEmpty()) {
                adData.startUrls.addAll(starts);
            }
            List<String> clicks = NavigationUtils.jsonArrayToList(data.optJSONArray(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{})));
            if (clicks != null && !clicks.isEmpty()) {
                adData.clickUrls.addAll(clicks);
            }
            List<String> ends = NavigationUtils.jsonArrayToList(data.optJSONArray(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{15, 87})));
            if (ends != null && !ends.isEmpty()) {
                adData.endUrls.addAll(ends);
            }

            jsonObject.optString(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
            JSONObject adJson = NavigationUtils.optJsonObject(jsonObject, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-113, -83}));
            adData.type = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{41, 69}));
            // The type is passed as the argument to equalsIgnoreCase, so a null or unmatched type
            // falls through every branch and leaves name null. Matching ignores case, so a type in
            // any letter case selects the same branch.
            if (StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(adData.type)) {
                adData.name = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
            } else if (StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-41, -17}).equalsIgnoreCase(adData.type)) {
                adData.name = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-77, -2}));
            } else if (StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-45, -20}).equalsIgnoreCase(
                    adData.type)) {
                adData.name = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
            }

            JSONObject video = NavigationUtils.optJsonObject(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-51, 126}));
            // Video is created only when its object is found. The cover is nested the same way, so
            // video.cover can be null even when video is set, and readers must check both.
            if (video != null) {
                adData.video = new AdData.Video();
                JSONObject cover = NavigationUtils.optJsonObject(video, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
                if (cover != null) {
                    adData.video.cover = new AdData.Video.Cover();
                    String url = NavigationUtils.optJsonString(cover, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
                    String sizeKey = StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-100, 114});
                    // size defaults to 0. getInt throws JSONException when the key is missing or
                    // the value cannot be read as a number, and the broad catch keeps the 0. A
                    // numeric string such as "512" is coerced to 512, and 12.9 truncates to 12.
                    int size = 0;
                    try {
                        size = cover.getInt(sizeKey);
                    } catch (Exception ignored) {
                    }
                    adData.video.cover.url = url;
                    adData.video.cover.size = size;
                }
                String url = NavigationUtils.optJsonString(video, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
                // Only a non-empty URL is stored, so video.url stays null both for a missing key
                // and for an empty string.
                if (!TextUtils.isEmpty(url)) {
                    adData.video.url = url;
                }
            }

            adData.url = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
            adData.imageUrl = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-28, 6}));
            adData.id = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-52, 103}));
            adData.clickUrl = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
            adData.trackUrl = NavigationUtils.optJsonString(adJson, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-3, 6}));
            String durationKey = StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{});
            // Same pattern as the cover size: duration stays 0 when getInt throws for a missing or
            // non-numeric value, and any exception from this read is swallowed.
            int duration = 0;
            try {
                duration = adJson.getInt(durationKey);
            } catch (Exception ignored) {
            }
            adData.duration = duration;
        }

        // Logs the parsed ad name, or null when no ad block was parsed, before config parsing
        // starts. String concatenation turns a null name into the text null.
        LogUtil.iv(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-121, 38}), StringCipher.Decoder.decrypt(new byte[]{},
                new byte[]{}) + (adData != null ? adData.name : null));

        adResponse.ad = adData;
        // Config is read from the same top-level object, not from the ad block, so it is built
        // even when ad is null.
        adResponse.config = AdConfig.fromJson(jsonObject);

        return adResponse;
    }

    /**
     * One parsed ad. Scalar fields default to null or 0 when their keys are missing, while the
     * four tracking lists are never null.
     */
    public static class AdData implements Serializable {
        public String content;
        public String url;
        public String imageUrl;
        public String clickUrl;
        public String type;
        public String id;
        public String name;
        public String trackUrl;
        public Video video;
        public int duration;
        /**
         * Initialized at declaration so fromJson can addAll into the lists directly without
         * creating them.
         */
        public ArrayList<String> impressionUrls = new ArrayList<>();
        public ArrayList<String> clickUrls = new ArrayList<>();
        public ArrayList<String> startUrls = new ArrayList<>();
        public ArrayList<String> endUrls = new ArrayList<>();

        public static class Video implements Serializable {
            /**
             * Null when the video object has no cover object.
             */
            public Cover cover;
            public String url;

            public static class Cover implements Serializable {
                public int size;
                public String url;
            }
        }
    }

    /**
     * Pairs numeric limits with SDK settings. fromJson always fills both unless it throws.
     */
    public static class AdConfig implements Serializable {
        public Limits ad;
        public SdkSettings settings;

        /**
         * Fills Limits through one of three branches, depending on whether the config and ad
         * objects exist, then builds settings. A JSONException from getDouble is rethrown as an
         * unchecked RuntimeException, so a present but non-numeric percent value aborts the whole
         * AdResponse parse.
         */
        public static AdConfig fromJson(JSONObject jsonObject) {
            AdConfig adConfig = new AdConfig();
            try {
                AdConfig.Limits limits = new AdConfig.Limits();
                JSONObject config = jsonObject.optJSONObject(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{88, -117}));
                if (config != null) {
                    JSONObject ad = config.optJSONObject(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{80, 33}));
                    if (ad != null) {
                        if (ad.has(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-23, -42}))) {
                            // The fraction is scaled to a whole percent with BigDecimal built from
                            // its decimal string, which avoids binary rounding. In double
                            // arithmetic, 0.29 * 100 is 28.999999999999996 and would cast to 28,
                            // while BigDecimal gives 29.00, which casts to 29. The int cast
                            // truncates, so 0.125 becomes 12.
                            limits.percent = (int) new BigDecimal(String.valueOf(ad.getDouble(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{56, 9}))))
                                    .multiply(new BigDecimal(String.valueOf(100)))
                                    .doubleValue();
                        } else {
                            limits.percent = (int) new BigDecimal(String.valueOf(ConfigStore.getPercentRate()))
                                    .multiply(new BigDecimal(String.valueOf(100)))
                                    .doubleValue();
                        }
                        if (ad.has(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{79, 125}))) {
                            // Milliseconds become whole seconds by integer division, which
                            // truncates: 2500 becomes 2, and anything under 1000 becomes 0.
                            // optLong gives 0 when the value cannot be read as a number.
                            limits.seconds = (int) (ad.optLong(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{120, -125})) / 1000L);
                        } else {
                            limits.seconds = (int) (ConfigStore.getLimitMillis() / 1000L);
                        }
                        if (ad.has(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{17, -36}))) {
                            limits.delaySeconds = (int) (ad.optLong(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-11, 68})) / 1000L);
                        } else {
                            limits.delaySeconds = (int) (ConfigStore.getLimitDelayMillis() / 1000L);
                        }
                    } else {
                        // Without an ad object, all three limits come from ConfigStore, with the
                        // same scaling and truncation as the branches above.
                        limits.percent = (int) new BigDecimal(String.valueOf(ConfigStore.getPercentRate()))
                                .multiply(new BigDecimal(String.valueOf(100)))
                                .doubleValue();
                        limits.seconds = (int) (ConfigStore.getLimitMillis() / 1000L);
                        limits.delaySeconds = (int) (ConfigStore.getLimitDelayMillis() / 1000L);
                    }
                } else {
                    // Same fallbacks when the config object itself is missing. The three copies of
                    // this arithmetic must change together, or limits will differ depending on
                    // which objects the JSON contains.
                    limits.percent = (int) new BigDecimal(String.valueOf(ConfigStore.getPercentRate()))
                            .multiply(new BigDecimal(String.valueOf(100)))
                            .doubleValue();
                    limits.seconds = (int) (ConfigStore.getLimitMillis() / 1000L);
                    limits.delaySeconds = (int) (ConfigStore.getLimitDelayMillis() / 1000L);
                }
                adConfig.ad = limits;
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }

            adConfig.settings = SdkSettings.fromJson(jsonObject);

            return adConfig;
        }

        /**
         * percent is a whole-number percentage. seconds and delaySeconds are whole seconds,
         * truncated from millisecond values.
         */
        public static class Limits implements Serializable {
            public int percent;
            public int seconds;
            public int delaySeconds;
        }

        /**
         * Flat settings record whose values are stored as read, with no unit conversion. Each
         * field holds either the JSON value or the ConfigStore value, except the three that have
         * no fallback.
         */
        public static class SdkSettings implements Serializable {
            public int timeoutMs;
            public int refreshIntervalMs;
            public float threshold;
            public String label;
            public int maxRetries;
            public long cacheTtlMs;
            public long expireMs;
            public long pollMs;
            public int mode;
            public boolean enabled;
            public boolean debug;
            public int level;
            public boolean autoPlay;
            public boolean muted;
            public boolean showEndCard;
            public float scale;
            public long intervalMs;
            public long delayMs;
            public boolean preload;
            public long ttlMs;
            public boolean closable;

            /**
             * Each field takes the JSON value when its key is present and otherwise the
             * ConfigStore value. debug, level and autoPlay have no fallback and stay false or 0
             * when absent. The same holds in the branch for a missing settings object. The method
             * ends by updating Checks, so calling it is not a pure read.
             */
            public static SdkSettings fromJson(JSONObject jsonObject) {
                SdkSettings sdkSettings = new SdkSettings();

                JSONObject settings = jsonObject.optJSONObject(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                if (settings != null) {
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        // The ConfigStore fallback applies only when the has() check fails. If the
                        // value read is not numeric, optInt gives 0 instead.
                        sdkSettings.timeoutMs = settings.optInt(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.timeoutMs = (int) ConfigStore.getTimeoutMs();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.refreshIntervalMs = settings.optInt(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.refreshIntervalMs = (int) ConfigStore.getRefreshIntervalMs();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        // optDouble returns NaN for a value that cannot be read as a number, and
                        // the float cast keeps NaN, so threshold can be NaN here.
                        sdkSettings.threshold = (float) settings.optDouble(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.threshold = ConfigStore.getThreshold();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.label = settings.optString(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.label = ConfigStore.getLabel();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.maxRetries = settings.optInt(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.maxRetries = ConfigStore.getMaxRetries();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.cacheTtlMs = settings.optLong(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.cacheTtlMs = ConfigStore.getCacheTtlMs();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.expireMs = settings.optLong(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.expireMs = ConfigStore.getExpireMs();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.pollMs = settings.optLong(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.pollMs = ConfigStore.getPollMs();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.mode = settings.optInt(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.mode = ConfigStore.getMode();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.enabled = settings.optBoolean(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.enabled = ConfigStore.isEnabled();
                    }
                    // No else branch here: debug keeps its default false when absent, and the
                    // missing-settings branch below does not set it either.
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.debug = settings.optBoolean(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    }
                    // level likewise has no fallback and stays 0 when its key is absent.
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.level = settings.optInt(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    }
                    // autoPlay has no fallback either and stays false when absent.
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.autoPlay = settings.optBoolean(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.muted = settings.optBoolean(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.muted = ConfigStore.isMuted();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.showEndCard = settings.optBoolean(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.showEndCard = ConfigStore.isShowEndCard();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        // As with threshold, a non-numeric value makes scale NaN rather than the
                        // ConfigStore value.
                        sdkSettings.scale = (float) settings.optDouble(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.scale = ConfigStore.getScale();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.intervalMs = settings.optLong(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.intervalMs = ConfigStore.getIntervalMs();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.delayMs = settings.optLong(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.delayMs = ConfigStore.getDelayMs();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.preload = settings.optBoolean(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.preload = ConfigStore.isPreload();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.ttlMs = settings.optLong(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.ttlMs = ConfigStore.getTtlMs();
                    }
                    if (settings.has(StringCipher.decrypt(new byte[]{}, new byte[]{}))) {
                        sdkSettings.closable = settings.optBoolean(StringCipher.decrypt(new byte[]{}, new byte[]{}));
                    } else {
                        sdkSettings.closable = ConfigStore.isClosable();
                    }
                } else {
                    // Same ConfigStore values as the per-key else branches above. debug, level and
                    // autoPlay are not set here, so they remain false or 0.
                    sdkSettings.timeoutMs = (int) ConfigStore.getTimeoutMs();
                    sdkSettings.refreshIntervalMs = (int) ConfigStore.getRefreshIntervalMs();
                    sdkSettings.threshold = ConfigStore.getThreshold();
                    sdkSettings.label = ConfigStore.getLabel();
                    sdkSettings.maxRetries = ConfigStore.getMaxRetries();
                    sdkSettings.cacheTtlMs = ConfigStore.getCacheTtlMs();
                    sdkSettings.expireMs = ConfigStore.getExpireMs();
                    sdkSettings.pollMs = ConfigStore.getPollMs();
                    sdkSettings.mode = ConfigStore.getMode();
                    sdkSettings.enabled = ConfigStore.isEnabled();
                    sdkSettings.muted = ConfigStore.isMuted();
                    sdkSettings.showEndCard = ConfigStore.isShowEndCard();
                    sdkSettings.scale = ConfigStore.getScale();
                    sdkSettings.intervalMs = ConfigStore.getIntervalMs();
                    sdkSettings.delayMs = ConfigStore.getDelayMs();
                    sdkSettings.preload = ConfigStore.isPreload();
                    sdkSettings.ttlMs = ConfigStore.getTtlMs();
                    sdkSettings.closable = ConfigStore.isClosable();
                }

                // Runs after both branches, so every call sets Checks from the final mode. It is
                // enabled only when mode equals 2 and disabled for any other value, including the
                // 0 optInt gives for a non-numeric entry.
                Checks.setEnabled(sdkSettings.mode == 2);

                return sdkSettings;
            }
        }
    }
}
