/*
 * Opens a URL by first resolving its redirects in a background task and then offering the result
 * to each configured UrlHandler in enum order until one succeeds. onHandled fires at most once per
 * instance. onFailed fires for an empty URL, a failure to start the task, a failed redirect, or
 * when no handler succeeds. loadStarted marks a redirect in flight and callbackSent records that
 * success was reported; handleUrl checks both before reporting.
 */
package com.tornerel.tax.j.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.link.HandlerException;
import com.tornerel.tax.link.Preconditions;
import com.tornerel.tax.log.LogUtil;

import java.util.EnumSet;

public class UrlOpener {
    public interface OpenCallback {
        void onHandled(String url, UrlHandler handler);

        void onFailed(String url, UrlHandler lastAttemptedHandler);
    }

    public interface OpenListener {
    }

    public static final OpenCallback NOOP_CALLBACK = new OpenCallback() {
        @Override
        public void onHandled(String url, UrlHandler handler) {
        }

        @Override
        public void onFailed(String url, UrlHandler lastAttemptedHandler) {
        }
    };
    public static final OpenListener NOOP_LISTENER = new OpenListener() {
    };

    /**
     * EnumSet iterates in the enum's declaration order, so that order sets handler priority, not
     * the order the caller added them.
     */
    public EnumSet<UrlHandler> handlers;
    public OpenCallback callback;
    public OpenListener listener;
    public String referrer;
    public boolean enabled;
    public boolean callbackSent;
    public boolean loadStarted;

    public static OpenListener getDefaultListener() {
        return NOOP_LISTENER;
    }

    public UrlOpener(EnumSet<UrlHandler> handlers,
                     OpenCallback callback,
                     OpenListener listener,
                     boolean enabled,
                     String referrer) {
        // Copying keeps later changes to the caller's set from affecting this instance. A null set
        // throws NullPointerException.
        this.handlers = EnumSet.copyOf(handlers);
        this.callback = callback;
        this.listener = listener;
        this.enabled = enabled;
        this.referrer = referrer;
        this.callbackSent = false;
        this.loadStarted = false;
    }

    /**
     * Loads the given url. Before loading the url, the method will attempt
     * to resolve its redirects and it will then try to handle the url in order of the handler
     * priority.
     *
     */
    public void load(final Context context,
                     final String url,
                     final boolean newTab,
                     Iterable<String> excludeSchemes) {
        Preconditions.requireNotNull(context);

        // A null or empty URL fails at once, and no task is started.
        if (TextUtils.isEmpty(url)) {
            notifyFailure(url, null, StringCipher.decrypt(new byte[]{}, new byte[]{-125, -102}));
            return;
        }

        RedirectResolveTask.RedirectCallback redirectCallback = new RedirectResolveTask.RedirectCallback() {
            @Override
            public void onUrlRedirectFailed(String message) {
                // Both redirect callbacks clear loadStarted before anything else. Without this,
                // the handleUrl call that follows would find it still true and suppress onHandled.
                loadStarted = false;
                notifyFailure(url, null, message);
            }

            @Override
            public void onUrlRedirected(String redirectedUrl) {
                loadStarted = false;
                handleUrl(context, redirectedUrl, newTab);
            }
        };

        RedirectResolveTask redirectTask = new RedirectResolveTask(redirectCallback);
        try {
            // loadStarted stays true until a redirect callback runs. A direct handleUrl call
            // during that window still handles the URL but reports no onHandled.
            loadStarted = true;
            TaskExecutor.executeTask(redirectTask, url);
        } catch (Exception e) {
            loadStarted = false;
            notifyFailure(url, null, StringCipher.decrypt(new byte[]{}, new byte[]{-85, -59}));
        }
    }

    /**
     * Tries to handle the given url with each handler in turn.
     *
     */
    public boolean handleUrl(Context context, String url, boolean newTab) {
        if (TextUtils.isEmpty(url)) {
            notifyFailure(url, null, StringCipher.decrypt(new byte[]{}, new byte[]{-116, -58}));
            return false;
        }

        // This stays NOOP when no handler accepts the URI, so onFailed receives NOOP rather than
        // null.
        UrlHandler lastAttemptedHandler = UrlHandler.NOOP;
        Uri uri = Uri.parse(url);
        // Try each handler in order until one succeeds.
        for (UrlHandler urlHandler : handlers) {
            if (!urlHandler.shouldTryHandlingUrl(uri)) {
                continue;
            }

            lastAttemptedHandler = urlHandler;

            try {
                // A HandlerException moves on to the next handler; any other exception propagates
                // out of handleUrl.
                urlHandler.handleUrl(this, context, uri, newTab, referrer);
                // Report success only once, and not while a redirect load is pending or for
                // handlers that ignore about: or handle the tax scheme.
                if (!callbackSent && !loadStarted
                        && !UrlHandler.IGNORE_ABOUT_SCHEME.equals(urlHandler)
                        && !UrlHandler.HANDLE_TAX_SCHEME.equals(urlHandler)) {
                    callback.onHandled(uri.toString(), urlHandler);
                    callbackSent = true;
                }
                // True is returned even when the success callback is suppressed.
                return true;
            } catch (HandlerException e) {
                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}), e.getMessage());
            }
        }

        // Reached only when every handler either declined the URI or threw HandlerException.
        notifyFailure(url, lastAttemptedHandler, StringCipher.decrypt(new byte[]{}, new byte[]{4, 11}) + url);
        return false;
    }

    public final void notifyFailure(String url,
                                    UrlHandler lastHandler,
                                    String errorMessage) {
        // errorMessage is only checked for null and is not passed on; the callback receives just
        // the URL and the handler.
        Preconditions.requireNotNull(errorMessage);

        // Null is replaced by UrlHandler.NOOP, so onFailed never receives a null handler.
        UrlHandler handler = lastHandler == null ? UrlHandler.NOOP : lastHandler;
        callback.onFailed(url, handler);
    }

}
