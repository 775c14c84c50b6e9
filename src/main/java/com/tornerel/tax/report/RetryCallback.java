/*
 * Handles the HTTP result of a report request. On a 2xx or 3xx status it logs the answer and asks
 * the failed-event store for a retry pass. On any other status it adds the URL and a fixed method
 * value to the event JSON and saves it for a later resend.
 */
package com.tornerel.tax.report;

import android.content.Context;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.net.HttpURLConnection;

public class RetryCallback implements HttpHelper.ResultListener {
    public final String eventName;
    public final Context context;
    public final String url;
    public final JSONObject eventJson;

    /**
     * rewardUrl is kept as the URL saved with the event if the request fails.
     */
    public RetryCallback(String eventName, Context context, String rewardUrl, JSONObject eventJson) {
        this.eventName = eventName;
        this.context = context;
        this.url = rewardUrl;
        this.eventJson = eventJson;
    }

    @Override
    public void onResult(int code, String responseJson, String e) {
        // Statuses 200 to 399 count as success, so a 302 takes this branch and a 404 takes the
        // other.
        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{25, 38}), this.eventName + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-125, 35}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{44, 99}) + responseJson);
            // A successful answer shows the server is reachable, so this is where the backlog of
            // earlier failures gets retried.
            FailedEventStore.getInstance(this.context).scheduleRetry();
        } else {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-107, 101}), this.eventName + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{105, 105}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + responseJson + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + this.url);

            try {
                // Changes the caller's JSONObject in place, adding what a later retry pass needs
                // to rebuild the request. If put fails, the event is still saved without these
                // entries.
                this.eventJson.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{105, -85}), this.url);
                this.eventJson.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-61, 69}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{122, 90}));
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
