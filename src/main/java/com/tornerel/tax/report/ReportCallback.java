/*
 * Handles the HTTP result of an ad event report. On a 2xx or 3xx status it logs the outcome and
 * calls scheduleRetry on the failed-event store. On any other status it logs the outcome and saves
 * the request's params JSON in that store. Either way, it then passes the outcome to
 * RequestReporter.
 */
package com.tornerel.tax.report;

import android.content.Context;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ReportCallback implements HttpHelper.ResultListener {
    /**
     * Used only in the log message text.
     */
    public final String url;
    public final long startTime;
    public final String requestId;
    public final Context context;
    public final String adType;
    public final JSONObject params;

    public ReportCallback(String url, Context context,String adType,JSONObject params,long startTime,String requestId) {
        this.url = url;
        this.context = context;
        this.adType = adType;
        this.params = params;
        this.startTime = startTime;
        this.requestId = requestId;
    }

    @Override
    public void onResult(int code, String result, String message) {
        // Any 2xx or 3xx status counts as delivered
        if (code >= HttpURLConnection.HTTP_OK && code < HttpURLConnection.HTTP_BAD_REQUEST) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-6, 26}), url + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + result);
            // The store is looked up through this callback's own context on this path, with no
            // fallback when it is null.
            FailedEventStore.getInstance(context).scheduleRetry();
        } else {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), url + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-38, 46}) + code + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + result + StringCipher.Decryptor.decrypt(new byte[]{},  new byte[]{}) + adType);
            // Keep the failed event so it can be sent again later
            if(context != null){
                FailedEventStore.getInstance(context).saveEvent(params.toString());
            }else {
                FailedEventStore.getInstance(TorneRelAds.getContext()).saveEvent(params.toString());
            }
        }
        // This runs on both paths after the store call, passing startTime and requestId through
        // unchanged.
        new RequestReporter().reportRequest(adType, code, result, message, startTime, requestId);
    }
}
