/*
 * Runs one NetworkTask on a pool thread. For GET it opens a connection to the request URL, sets
 * the method, timeout and headers, connects, and passes the connection to
 * UrlRequest.handleResponse with a flag for a 2xx or 3xx status. An exception disconnects the
 * connection and calls onError(null) on the task. POST is handed to NetworkTask.post, and any
 * other method does nothing.
 */
package com.tornerel.tax.core.network;

import android.util.Log;

import com.tornerel.tax.StringCipher;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class HttpTask implements Runnable {
    public final NetworkTask task;

    public HttpTask(NetworkTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        // The cast needs the request to be a UrlRequest, as HttpExecutor.post builds it; any other
        // type throws ClassCastException outside the try.
        UrlRequest request = (UrlRequest) this.task.request;
        if (NetworkTask.Request.Method.GET == request.method) {
            HttpURLConnection connection = null;
            try {
                String url = request.url;
                Log.d(this.task.tag, StringCipher.Decryptor.decrypt(new byte[0], new byte[]{32, 29}) + url);
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{31, 91}));
                // The timeout is in seconds, so 15 becomes 15,000 ms.
                connection.setConnectTimeout(request.timeout * 1000);
                Map<String, String> headers = request.headers;
                // A null or empty header map adds no request properties.
                if (headers != null && !headers.isEmpty()) {
                    for (String key : headers.keySet()) {
                        connection.setRequestProperty(key, headers.get(key));
                    }
                }
                connection.connect();
                // Blocks until the response status line arrives, or throws, which sends control to
                // the catch.
                int responseCode = connection.getResponseCode();
                // Any 2xx or 3xx status counts as success.
                if (responseCode >= HttpURLConnection.HTTP_OK && responseCode < HttpURLConnection.HTTP_BAD_REQUEST) {
                    request.handleResponse(connection, true);
                } else {
                    request.handleResponse(connection, false);
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
                // connection is still null if building the URL or opening the connection failed.
                if (connection != null) connection.disconnect();
                this.task.onError(null);
            }
        } else if (NetworkTask.Request.Method.POST == request.method) {
            NetworkTask.post(this.task);
        }
    }
}
