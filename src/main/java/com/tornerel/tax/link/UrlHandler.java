/*
 * Tries each enabled UrlAction on a URL and reports the outcome to a Listener. The first action
 * that accepts the URI and handles it without throwing wins. Its success is reported at most once
 * per instance through the reported flag. Exceptions move on to the next candidate, and if nothing
 * succeeds, onFailure receives the last action that was tried.
 */
package com.tornerel.tax.link;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.stringcipher.Decryptor;

import java.util.EnumSet;

public class UrlHandler {
    public Listener listener;
    public boolean reported;
    public EnumSet<UrlAction> handlers;

    public static final EnumSet<UrlAction> DEFAULT_HANDLERS = EnumSet.of(UrlAction.HANDLE_PHONE_SCHEME, UrlAction.OPEN_APP_MARKET, UrlAction.OPEN_NATIVE_BROWSER, UrlAction.FOLLOW_DEEP_LINK_WITH_FALLBACK, UrlAction.FOLLOW_DEEP_LINK);

    public UrlHandler(EnumSet<UrlAction> handlers, Listener listener) {
        // Copies the set, so later changes to the caller's set do not reach this handler. An empty
        // set makes every URL fail with NOOP.
        this.handlers = EnumSet.copyOf(handlers);
        this.listener = listener;
        reported = false;
    }

    public boolean openUrl(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            Decryptor.decrypt(new byte[] {}, new byte[] { -34, 63 });
            onFailure(url, null, null);
            return false;
        }

        UrlAction lastAttemptedUrlAction = UrlAction.NOOP;
        Uri uri = Uri.parse(url);
        // EnumSet iterates in UrlAction's declaration order, so that order sets the priority, not
        // the order the caller passed.
        for (UrlAction urlAction : handlers) {
            if (urlAction.shouldTryHandlingUrl(uri)) {
                lastAttemptedUrlAction = urlAction;
                try {
                    urlAction.handleUrl(this, context, uri);
                    // After the first success, later successes on the same instance still return
                    // true but no longer notify the listener.
                    if (!reported) {
                        listener.onSuccess(uri.toString(), urlAction);
                        reported = true;
                    }
                    return true;
                } catch (Exception e) {
                    LogUtil.iv(Decryptor.decrypt(new byte[] {}, new byte[] {}), Decryptor.decrypt(new byte[] {}, new byte[] { -6, 107 }) + e);
                    continue;
                }
            }
        }
        Decryptor.decrypt(new byte[] {}, new byte[] { -1, 100 });
        // If no action accepted the URI, lastAttemptedUrlAction is still NOOP here.
        onFailure(url, lastAttemptedUrlAction, null);
        return false;
    }

    public final void onFailure(final String url, UrlAction urlAction, final Throwable throwable) {
        // Null becomes NOOP, so the listener never receives a null action; the throwable is not
        // passed on.
        if (null == urlAction) {
            urlAction = UrlAction.NOOP;
        }

        listener.onFailure(url, urlAction);
    }

    public interface Listener {
        void onSuccess(String url, UrlAction urlAction);
        void onFailure(String url, UrlAction urlAction);
    }

    public static final Listener NOOP_LISTENER = new Listener() {
        @Override
        public void onSuccess(String url, UrlAction urlAction) {
        }

        @Override
        public void onFailure(String url, UrlAction urlAction) {
        }
    };

    public static Listener getNoopListener() {
        return NOOP_LISTENER;
    }
}
