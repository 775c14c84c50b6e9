/*
 * Holds the fixed parameters of one HTTP request and turns its result into true or false for an
 * EventUploader.ResultListener. handleResponse reads the status code again itself. A 200 whose
 * body reads without error, or a 204, reports true. Every other case, including a null connection
 * or an unreadable status left at -1, logs the code through EventUploader.log and reports false.
 * No result is delivered when callback is null.
 */
package com.tornerel.tax.core.network;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.device.StreamReader;
import com.tornerel.tax.upload.EventUploader;
import com.tornerel.tax.upload.ListenerAdapter;

import java.net.HttpURLConnection;
import java.nio.charset.Charset;
import java.util.Map;

public class UrlRequest implements NetworkTask.Request {
    public final byte[] body;
    public final HttpExecutor.Callback callback;
    public final Map<String, String> headers;
    public final NetworkTask.Request.Method method;
    public final int timeout;
    public final String url;

    public UrlRequest(NetworkTask.Request.Method method, String url, byte[] body, Map<String, String> headers, int timeout, HttpExecutor.Callback callback) {
        this.method = method;
        this.url = url;
        this.body = body;
        this.headers = headers;
        this.timeout = timeout;
        this.callback = callback;
    }

    public void handleResponse(HttpURLConnection connection, boolean success) {
        // Stays -1 when the connection is null or getResponseCode throws, and that leads to the
        // failure branch.
        int responseCode = -1;
        if (connection != null) {
            try {
                responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // The body is read before success is reported, so a failed read falls through
                    // to the failure branch with responseCode still at 200.
                    StreamReader.readStreamAsString(NetworkTask.getResponseStream(connection), Charset.forName(StringCipher.Decryptor.decrypt(new byte[0], new byte[]{81, 119})));
                    if (this.callback != null) {
                        ((EventUploader.ResultListener) ((ListenerAdapter) this.callback).listener).onResult(true);
                    }
                    // The return keeps a successful 200 from also reaching the failure log below.
                    return;
                }
            } catch (Exception | Error e) {
                e.printStackTrace();
            }
        }
        if (this.callback != null) {
            // The cast requires the callback to be a ListenerAdapter; any other type throws
            // ClassCastException here, outside the try.
            ListenerAdapter adapter = (ListenerAdapter) this.callback;
            // 204 No Content is still a success.
            if (responseCode == HttpURLConnection.HTTP_NO_CONTENT) {
                ((EventUploader.ResultListener) adapter.listener).onResult(true);
                return;
            }
            // The status code is appended to the message, so a 404 is logged with 404 and a status
            // that could not be read is logged with -1.
            EventUploader.log(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]) + responseCode);
            ((EventUploader.ResultListener) adapter.listener).onResult(false);
        }
    }
}
