/*
 * Handles the HTTP result of a rewarded-ad report and tells the ad's reward listener whether the
 * reward holds. On a 2xx or 3xx status it reads the is_valid flag from the third callback argument
 * and then asks the failed-event store for a retry pass. On any other status it reports a failed
 * reward, adds the URL and a fixed method value to the event JSON, and saves the event for a later
 * resend. Unlike RetryCallback, this class needs a listener that is a RewardAdapter.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;
import com.tornerel.tax.reward.RewardAdapter;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class RewardCallback implements HttpHelper.ResultListener {
    public final String eventName;
    /**
     * May be null. When set, it must be a RewardAdapter, because both branches cast it to that
     * type to reach the owner's reward listener.
     */
    public final EventReporter.ReportCallback rewardListener;
    public final Context context;
    public final String url;
    public final JSONObject eventJson;

    public RewardCallback(String eventName, EventReporter.ReportCallback callback, Context context, String rewardUrl, JSONObject eventJson) {
        this.eventName = eventName;
        this.rewardListener = callback;
        this.context = context;
        this.url = rewardUrl;
        this.eventJson = eventJson;
    }

    @Override
    public void onResult(int httpCode, String responseJson, String e) {
        if (httpCode >= HttpURLConnection.HTTP_OK && httpCode < HttpURLConnection.HTTP_BAD_REQUEST) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), this.eventName + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + httpCode + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-81, 49}) + responseJson);
            if (this.rewardListener != null) {
                RewardAdapter adapter = (RewardAdapter) this.rewardListener;
                // The reward decision uses the third callback argument, not responseJson. For
                // example, {"is_valid":true} calls onAdReward. {"is_valid":false}, a missing key,
                // text that is not JSON, or an empty value all call onAdRewardFailed.
                if (!TextUtils.isEmpty(e)) {
                    try {
                        if ((new JSONObject(e)).optBoolean("is_valid")) {
                            adapter.owner.rewardListener.onAdReward();
                        } else {
                            adapter.owner.rewardListener.onAdRewardFailed();
                        }
                    } catch (JSONException ex) {
                        adapter.owner.rewardListener.onAdRewardFailed();
                        ex.printStackTrace();
                    }
                } else {
                    adapter.owner.rewardListener.onAdRewardFailed();
                }
            }

            // Runs whatever the reward outcome was, because the request itself succeeded.
            FailedEventStore.getInstance(this.context).scheduleRetry();
        } else {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-116, 9}), this.eventName + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + httpCode + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + responseJson + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + this.url);
            // The reward is reported as failed right away, even though the event is saved and may
            // be resent later.
            if (this.rewardListener != null) {
                ((RewardAdapter) this.rewardListener).owner.rewardListener.onAdRewardFailed();
            }

            try {
                // Changes the caller's JSONObject in place, with the same two entries
                // RetryCallback adds, so a retry pass can rebuild the request.
                this.eventJson.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-4, 23}), this.url);
                this.eventJson.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{58, -42}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-87, 91}));
            } catch (JSONException ex) {
                ex.printStackTrace();
            }

            // Chooses which context to pass, but the singleton keeps only the context from its
            // first creation.
            if (this.context != null) {
                FailedEventStore.getInstance(this.context).saveEvent(this.eventJson.toString());
            } else {
                FailedEventStore.getInstance(TorneRelAds.getContext()).saveEvent(this.eventJson.toString());
            }
        }
    }
}
