/*
 * Follows HTTP redirects for one URL on a background thread and reports the final URL, or a
 * failure, to a RedirectCallback after the task finishes. doInBackground loops over
 * followRedirects, which opens a connection with automatic redirects turned off and asks
 * getRedirectUrl for the next hop. The loop stops when UrlHandler.OPEN_IN_APP_BROWSER declines a
 * URL, when a response is not a redirect, or after ten hops. onPostExecute routes a null result
 * through onCancelled.
 */
package com.tornerel.tax.j.task;

import android.net.Uri;
import android.os.AsyncTask;

import com.tornerel.tax.crypto.StringCipher;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;

public class RedirectResolveTask extends AsyncTask<String, Void, String> {
    public final RedirectCallback callback;

    public interface RedirectCallback {
        void onUrlRedirectFailed(String message);
        void onUrlRedirected(String url);
    }

    public RedirectResolveTask(RedirectCallback callback) {
        this.callback = callback;
    }

    /**
     * Makes one request and returns the resolved next location, or null when the response does not
     * redirect. The connection is disconnected even if reading the response throws.
     */
    public final String followRedirects(String currentUrl) throws IOException, URISyntaxException {
        URL url = new URL(currentUrl);
        HttpURLConnection urlConnection = null;

        String newLocation;
        try {
            urlConnection = (HttpURLConnection) url.openConnection();
            // Turning off automatic following exposes each 3xx response, so its header can be read
            // here and the loop can count the hop.
            urlConnection.setInstanceFollowRedirects(false);
            newLocation = getRedirectUrl(currentUrl, urlConnection);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return newLocation;
    }

    @Override
    public String doInBackground(String... params) {
        if (params == null || params.length == 0) {
            return null;
        }

        try {
            String currentUrl = params[0];
            int redirectCount = 0;
            String previousUrl = null;
            // Trace: A redirects to B, and B answers 200. In the first pass previousUrl is A and
            // currentUrl becomes B. In the second pass previousUrl is B and currentUrl becomes
            // null, so B is returned. After ten redirects the tenth URL fetched is returned, not
            // the last location.
            while (currentUrl != null && redirectCount < 10) {
                if (!UrlHandler.OPEN_IN_APP_BROWSER.shouldTryHandlingUrl(Uri.parse(currentUrl))) {
                    // The in-app browser would not handle this URL, so stop here
                    return currentUrl;
                }

                previousUrl = currentUrl;
                currentUrl = followRedirects(currentUrl);
                redirectCount++;
            }
            return previousUrl;
        } catch (IOException | URISyntaxException e) {
            return null;
        }
    }

    @Override
    public void onCancelled() {
        super.onCancelled();
        callback.onUrlRedirectFailed(StringCipher.decrypt(new byte[]{}, new byte[]{}));
    }

    @Override
    public void onPostExecute(String url) {
        super.onPostExecute(url);
        // A null result, from missing params or an error, goes through onCancelled, so the
        // callback receives onUrlRedirectFailed either way.
        if (isCancelled() || url == null) {
            onCancelled();
        } else {
            callback.onUrlRedirected(url);
        }
    }

    public static String getRedirectUrl(String baseUrl,
                                        final HttpURLConnection urlConnection) throws
            IOException, URISyntaxException {
        URI baseUri = new URI(baseUrl);

        int responseCode = urlConnection.getResponseCode();
        String headerLocation = urlConnection.getHeaderField(StringCipher.decrypt(new byte[]{}, new byte[]{-34, 2}));

        // Only 3xx responses redirect
        if (responseCode < HttpURLConnection.HTTP_MULT_CHOICE || responseCode >= HttpURLConnection.HTTP_BAD_REQUEST) {
            return null;
        }

        // Response 3XX: Redirect. Location can be relative or absolute.
        if (headerLocation == null) {
            return null;
        }

        try {
            // URI.resolve turns a relative location such as "/next" into an absolute URL against
            // the base. A malformed location throws IllegalArgumentException, which is rethrown as
            // URISyntaxException so doInBackground's catch handles it.
            return baseUri.resolve(headerLocation).toString();
        } catch (IllegalArgumentException e) {
            throw new URISyntaxException(headerLocation, StringCipher.decrypt(new byte[]{}, new byte[]{}));
        }
    }
}
