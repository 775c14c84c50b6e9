package com.tornerel.tax.core.network;

import android.util.Log;

import com.tornerel.tax.StringCipher;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.Set;

public class HttpTask implements java.lang.Runnable {
    public final NetworkTask request;

    public HttpTask(NetworkTask task) {
        this.request = task;
    }

    @Override
    public void run() {
        NetworkTask.Request request = this.request.request;
        if (NetworkTask.Request.Method.GET == ((UrlRequest) request).method) {
            HttpURLConnection connection = null;
            try {
                String url = ((UrlRequest) request).url;
                Log.d(this.request.tag, StringCipher.Decryptor.decrypt(new byte[0], new byte[]{32, 29}) + url);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{31, 91}));
                connection.setConnectTimeout(((UrlRequest) this.request.request).timeout * 1000);
                Map headers = ((UrlRequest) this.request.request).headers;
                if (headers != null && !headers.isEmpty()) {
                    for (String key : (Set<String>) headers.keySet()) {
                        connection.setRequestProperty(key, (String) headers.get(key));
                    }
                }
                connection.connect();
                int responseCode = connection.getResponseCode();
                // Any 2xx or 3xx status counts as success.
                if (responseCode >= 200 && responseCode < 400) {
                    ((UrlRequest) this.request.request).handleResponse(connection, true);
                } else {
                    ((UrlRequest) this.request.request).handleResponse(connection, false);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                if (connection != null) connection.disconnect();
                this.request.onError(null);
            }
        } else if (NetworkTask.Request.Method.POST == ((UrlRequest) request).method) {
            NetworkTask.post(this.request);
        }
    }
}
