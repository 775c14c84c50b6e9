/*
 * Static helpers for an Android app, covering screen metrics and configuration, lenient JSON and
 * DOM lookups, a network check, URL classification, and routing URLs or intents to activities. The
 * launch methods (openInTaxBrowser, openViewIntent, handleIntent) build an intent and pass it to
 * launchIntent, which adds FLAG_ACTIVITY_NEW_TASK for non-Activity contexts, calls
 * safeStartActivity and rethrows any failure as HandlerException. openUri and handleIntent call
 * each other: openUri only hands over an intent that already resolves, so that call always takes
 * handleIntent's launch branch and the mutual calls end there. No state is shared, since every
 * method is static. getServiceInfo must run off the main thread, and it always unbinds after a
 * successful bind.
 */
package com.tornerel.tax.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.URLUtil;
import android.webkit.WebView;

import com.safedk.android.utils.Logger;
import com.tornerel.tax.StringCipher;
import com.tornerel.tax.j.ads.IdInfo;
import com.tornerel.tax.j.ads.RemoteServiceProxy;
import com.tornerel.tax.j.ads.ServiceBinderConnection;
import com.tornerel.tax.link.url.SpecialUrlAction;
import com.tornerel.tax.j.webview.JsDialogChromeClient;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Holds only static methods and no fields, so any caller can use it without setup.
 */
public class NavigationUtils {

    /**
     * 将dp转换为px
     *
     * @param context context
     * @return px值
     */
    public static int dipToPx(Context context, float dipValue) {
        // density is the ratio of device pixels to dp, for example 1.5 on a 240-dpi screen.
        float scale = context.getResources().getDisplayMetrics().density;
        // The cast truncates instead of rounding: 10 dp at density 1.5 gives 15, but 3 dp at 1.5
        // gives 4.5, which becomes 4.
        return (int) (dipValue * scale);
    }


    /**
     * Reads the system setting under the key from StringCipher.Decryptor.decrypt. The value is
     * assigned before logging, so a failure while logging still returns what was read. The empty
     * default comes back only when the read itself throws. A missing setting makes
     * Settings.System.getString return null, and that null is passed on.
     */
    public static String readSystemSettingString(Context context) {
        String value = "";
        try {
            value = Settings.System.getString(context.getContentResolver(), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{81, 29}));
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{83, -56}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-117, 84}) + value);
            return value;
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * @param context Context
     * @return 2 if the screen size is large or bigger, otherwise 1
     */

    public static int getScreenSizeType(Context context) {
        // screenLayout packs several fields, and the mask keeps only the size, whose constants
        // rise from small (1) through normal (2) and large (3) to xlarge (4). So large and xlarge
        // give 2, and every smaller or undefined size gives 1.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                >= Configuration.SCREENLAYOUT_SIZE_LARGE ? 2 : 1;

    }

    /**
     * Null key and values make hasAttributeInList accept every candidate, so this returns all
     * direct children named nodeName, in document order. A null parent or name gives null, not an
     * empty list.
     */
    public static List<Node> findChildNodes(final Node parentNode, final String nodeName) {
        return findMatchingChildNodes(parentNode, nodeName, null, null);
    }


    /**
     * @param context
     * @return 0 in portrait, 1 in landscape, -1 otherwise.
     */

    public static int getOrientation(Context context) {

        // Undefined or square orientation falls through to -1, so callers must handle a third
        // value besides 0 and 1.
        switch (context.getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                return 0;
            case Configuration.ORIENTATION_LANDSCAPE:
                return 1;
            default:
                return -1;
        }

    }

    /**
     * Each element is stored as its toString(), so [1, "a", true] becomes "1", "a", "true", and
     * nested arrays or objects become their JSON text. A null array gives null, while an empty
     * array gives an empty list.
     */
    public static ArrayList<String> jsonArrayToList(final JSONArray jsonArray) {
        if (jsonArray == null) {
            return null;
        }
        final ArrayList<String> list = new ArrayList<String>();
        try {
            for (int index = 0, count = jsonArray.length(); index < count; index++) {
                list.add(jsonArray.get(index).toString());
            }
        } catch (final JSONException e) {
            // If reading an element throws, the exception is printed and the elements collected so
            // far are returned.
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the first direct child with this name, whatever its attributes, or null if none
     * matches or an argument is null.
     */
    public static Node findFirstChildNode(final Node parentNode, final String nodeName) {
        return findFirstMatchingChild(parentNode, nodeName, null, null);
    }


    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }


    public static boolean isNetworkConnected(Context context) {
        NetworkInfo activeNetwork = null;
        try {
            // Any Exception or Error from the lookup leaves activeNetwork null, which is then
            // reported as disconnected.
            activeNetwork = ((ConnectivityManager) context.getSystemService(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-121, 96}))).getActiveNetworkInfo();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        //判断network是否已经连接
        boolean isConnected = true;
        // Reports true only when an active network exists and it says it is connected. A network
        // that is still connecting counts as false.
        if (activeNetwork == null) {
            isConnected = false;
        } else if (!activeNetwork.isConnected()) {
            isConnected = false;
        }
        return isConnected;
    }

    /**
     * Checks whether the scheme of the url equals the expected scheme.
     *
     * @return {@code true} if the scheme matches, {@code false} otherwise or on error.
     */
    public static boolean isSpecialScheme(final String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // A string with no scheme, such as "foo", gives a null scheme, so the equals call
                // throws. The Throwable catch below turns that into false.
                String urlCompare = Uri.parse(url).getScheme();
                if (urlCompare.equals(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-26, 6}))) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Throwable e) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * Checks whether the host of the url is one of the two allowed hosts.
     */
    public static boolean isAllowedHost(final String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                if (uri != null && !TextUtils.isEmpty(uri.getHost())) {
                    // The host must exactly equal one of the two values. TextUtils.equals compares
                    // case-sensitively, so a host that differs only in letter case is rejected.
                    if (TextUtils.equals(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{114, -8}), uri.getHost())
                            || TextUtils.equals(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{57, 126}), uri.getHost())) {
                        return true;
                    }
                    return false;
                }
            }
        } catch (Throwable e) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-21, 101}), Log.getStackTraceString(e));
        }
        return false;
    }

    /**
     * 设置默认的WebChromeClient
     *
     * @param webView webview
     */
    public static void setDefaultWebChromeClient(WebView webView) {
        // Replaces any chrome client already on the WebView, so call it before installing a custom
        // one, or that one is lost.
        webView.setWebChromeClient(new JsDialogChromeClient());
    }

    /**
     * 替代json.optJsonObject(String key)方法
     *
     * @param json JSONObject
     * @param key  String
     * @return JSONObject
     */
    public static JSONObject optJsonObject(JSONObject json, String key) {
        JSONObject jsonObject;
        try {
            // getJSONObject throws when the key is missing or its value is not an object, and a
            // null json throws a NullPointerException. Each of these cases yields null.
            jsonObject = json.getJSONObject(key);
        } catch (Exception e) {
            jsonObject = null;
        }

        return jsonObject;
    }

    public static boolean isOpenableUrl(Context context, String url) {
        boolean openable = false;
        try {
            // java.net.URL accepts only schemes with a built-in protocol handler, such as http,
            // https or file. Any other URL falls through to the intent check below.
            new URL(url);
            openable = true;
        } catch (Exception e) {
        }

        if (!openable) {
            try {
                String action = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{104, 27});
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(action, uri);
                // A custom-scheme URL counts as openable only if some installed activity resolves
                // an intent with this action and data.
                openable = canResolveIntent(context, intent);
            } catch (Exception e) {
            }
        }

        return openable;
    }


    /**
     * Every failure, including runtime exceptions and Errors from startActivity, is rethrown as
     * HandlerException. That exception carries only e.toString(), so the original stack trace is
     * lost.
     */
    public static void launchIntent(Context context, Intent intent) throws HandlerException {
        Preconditions.NullCheck.isNotNull(context);
        Preconditions.NullCheck.isNotNull(intent);
        try {
            Preconditions.requireNotNull(context);
            Preconditions.requireNotNull(intent);
            if (!(context instanceof Activity)) {
                // Starting an activity from a non-Activity context requires
                // FLAG_ACTIVITY_NEW_TASK, or the platform throws. The flag is added to the
                // caller's own intent object.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            safeStartActivity(context, intent);
        } catch (Throwable e) {
            throw new HandlerException(e.toString());
        }
    }


    /**
     * Binds to a remote service and reads its token and flag.
     *
     * @param context A context.
     * @return An object with the info.
     * @throws IOException           Thrown if the service could not be bound.
     * @throws IllegalStateException Thrown if called on main thread.
     */
    public static IdInfo getServiceInfo(final Context context) throws Exception {
        // Rejects calls on the main looper's thread before anything is bound.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), new Throwable());
        }
        try {
            PackageManager pm = context.getPackageManager();
            // getPackageInfo throws when the package is not installed. The exception is rethrown,
            // so no bind is attempted.
            pm.getPackageInfo(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-95, -103}), 0);
        } catch (Exception e) {
            throw e;
        }
        final ServiceBinderConnection connection = new ServiceBinderConnection();
        final Intent intent = new Intent(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        intent.setPackage(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        // bindService returns false when no service matched. In that case the IOException is
        // thrown before the try block, so there is no unbind.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        }
        IdInfo info = null;
        try {
            final IBinder binder = connection.getBinder();
            final RemoteServiceProxy remoteServiceProxy = new RemoteServiceProxy(binder);
            // Java evaluates arguments left to right, so getToken is called on the proxy before
            // sendFlag(true).
            info = new IdInfo(remoteServiceProxy.getToken(),
                    remoteServiceProxy.sendFlag(true));
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-12, -34}),
                    StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{24, -29}) + info.token
                            + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{119, -101}) + info.flag);
        } catch (Exception e) {
            throw e;
        } finally {
            // Unbinding in finally releases the connection whether reading the token and flag
            // succeeds or throws.
            context.unbindService(connection);
        }
        return info;
    }


    public static String optJsonString(JSONObject json, String key) {
        String jsonString;
        try {
            // Android's getString turns non-string values into text, so 5 becomes "5". A missing
            // key, or a null json, gives null.
            jsonString = json.getString(key);
        } catch (Exception e) {
            jsonString = null;
        }

        return jsonString;
    }


    /**
     * Looks only at direct children, never deeper descendants. Text and comment nodes have names
     * such as "#text", so they never match an element name.
     */
    public static List<Node> findMatchingChildNodes(final Node parentNode,
                                                    final String nodeName,
                                                    final String attributeKey,
                                                    final List<String> attributeValues) {
        if (parentNode == null || nodeName == null) {
            return null;
        }

        final List<Node> children = new ArrayList<>();

        final NodeList childNodes = parentNode.getChildNodes();

        for (int i = 0; i < childNodes.getLength(); i++) {
            final Node childNode = childNodes.item(i);
            // The name must match exactly and case-sensitively, and hasAttributeInList then
            // filters on the attribute when both a key and values are given.
            if (childNode.getNodeName().equals(nodeName) && hasAttributeInList(childNode, attributeKey, attributeValues)) {
                children.add(childNode);
            }
        }

        return children;
    }


    public static Intent buildShareIntent(final Uri uri) throws Exception {
        // Checks run in a fixed order: first the action gate, then both query parameters, then a
        // non-empty check on each. The first failure throws.
        if (!SpecialUrlAction.HANDLE_SHARE_TWEET.shouldTryHandlingUrl(uri)) {
            throw new Exception(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        String message;
        String url;
        try {
            message = uri.getQueryParameter(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{22, 73}));
            url = uri.getQueryParameter(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-105, -11}));
        } catch (final UnsupportedOperationException e) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{39, 77}) + uri);
            throw new Exception(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        if (TextUtils.isEmpty(message)) {
            throw new Exception(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-110, 12}));
        }

        if (TextUtils.isEmpty(url)) {
            throw new Exception(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        // The URL text is built from message and url first. That result is then fed into the
        // second format together with message.
        String formatUrl = String.format(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-27, 104}), message, url);
        String text = String.format(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-52, 112}), message, formatUrl);
        Intent tweetIntent = new Intent(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        tweetIntent.setType(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        // The same text is placed under two extra keys, so the receiver finds it under either one.
        tweetIntent.putExtra(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-25, 75}), text);
        tweetIntent.putExtra(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-92, 7}), text);
        return tweetIntent;
    }


    public static Node findFirstMatchingChild(final Node parentNode,
                                              final String nodeName,
                                              final String attributeKey,
                                              final List<String> attributeValues) {
        if (parentNode == null || nodeName == null) {
            return null;
        }

        // Uses the same null handling and filtering as findMatchingChildNodes, so the result is
        // the first match in document order.
        final List<Node> children = findMatchingChildNodes(parentNode, nodeName, attributeKey, attributeValues);

        if (children == null || children.isEmpty()) {
            return null;
        }

        // Otherwise return the first item in the list
        return children.get(0);
    }


    public static Intent createDefaultIntent() {
        return new Intent(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), Uri.parse(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-84, -30})));
    }

    /**
     * <p>
     * Check if there is any application that can handle the intent.
     *
     * @param context A context.
     * @param intent  The intent to check.
     * @return true if there is an application that can handle the intent. False otherwise
     */
    public static boolean canResolveIntent(final Context context, final Intent intent) {
        // The variable's value means that some activity can handle the intent.
        boolean isResolutionNecessary;
        try {
            final PackageManager packageManager = context.getPackageManager();

            // Flags of 0 do not limit results to the DEFAULT category. An empty list makes the
            // method return false.
            final List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
            isResolutionNecessary = !activities.isEmpty();
        } catch (final NullPointerException e) {
            isResolutionNecessary = false;
        }

        return isResolutionNecessary;
    }


    public static Intent buildNativeBrowserIntent(final Uri uri) throws Exception {
        // Three gates apply in order: the action check, an exact host match, and the presence of
        // the query parameter. Each failure throws.
        Preconditions.requireNotNull(uri);

        if (!SpecialUrlAction.OPEN_NATIVE_BROWSER.shouldTryHandlingUrl(uri)) {
            throw new Exception(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-48, -23}));
        }

        if (!StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-7, 112}).equals(uri.getHost())) {
            throw new Exception(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-120, 50}));
        }

        String queryParamUrl;
        try {
            queryParamUrl = uri.getQueryParameter(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-87, -49}));
        } catch (final UnsupportedOperationException e) {
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{2, 120}),
                    StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + uri);
            throw new Exception(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        // Only a missing parameter is rejected. An empty value passes, and Uri.parse("") then
        // yields an intent with empty data.
        if (queryParamUrl == null) {
            throw new Exception(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-101, 100}));
        }

        final Uri browserUri = Uri.parse(queryParamUrl);
        return new Intent(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), browserUri);
    }


    public static void handleUrlWithHandlers(Context context, String url) {
        EnumSet.of(UrlAction.NOOP);
        UrlHandler.getNoopListener();

        // EnumSet.copyOf gives UrlHandler its own set, so nothing it does to that set changes
        // DEFAULT_HANDLERS.
        final EnumSet handlerActionSet = EnumSet.copyOf(UrlHandler.DEFAULT_HANDLERS);

        RouterCallback routerCallback = new RouterCallback();
        UrlHandler urlHandler = new UrlHandler(handlerActionSet, routerCallback);

        urlHandler.openUrl(context, url);
    }


    public static Integer getIntAttribute(final Node node, final String name) {
        if (node == null) {
            return null;
        }

        try {
            // A missing attribute gives null, and parseInt(null) throws NumberFormatException, so
            // both missing and malformed values such as "12px" or " 12" return null.
            return Integer.parseInt(getAttributeValue(node, name));
        } catch (final NumberFormatException e) {
            return null;
        }
    }


    public static void openInTaxBrowser(
            final Context context,
            final Uri uri,
            final String referrer
    ) throws HandlerException {
        Preconditions.requireNotNull(context);
        Preconditions.requireNotNull(uri);

        LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{53, 96}),
                StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{96, 116}) + uri);

        final Bundle extras = new Bundle();
        // The URI's string form always goes under the first key. The referrer is added only when
        // it is non-empty, so the browser activity must cope without it.
        extras.putString(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), uri.toString());
        if (!TextUtils.isEmpty(referrer)) {
            extras.putString(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-80, 38}), referrer);
        }

        final Intent intent = new Intent(context, TaxBrowserActivity.class);
        // launchIntent adds this flag again for non-Activity contexts, and adding it twice has no
        // further effect.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(extras);
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-82, 82});
        Objects.toString(uri);
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        launchIntent(context, intent);
    }

    public static boolean hasAttributeInList(final Node node,
                                             final String key,
                                             final List<String> values) {
        // Without a key or values there is nothing to filter on.
        if (key == null || values == null) {
            // When either filter argument is null there is nothing to filter on, so every node
            // passes.
            return true;
        }

        // Only element nodes have an attribute map here. For other node types getAttributes
        // returns null and the method returns false.
        final NamedNodeMap namedNodeMap = node.getAttributes();
        if (namedNodeMap != null) {
            final Node namedItem = namedNodeMap.getNamedItem(key);

            if (namedItem != null) {
                // The attribute must be present, and its value must equal a listed value exactly.
                // An empty list therefore always fails.
                if (values.contains(namedItem.getNodeValue())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean handleIntentUrl(Context context, WebView webView, String url) {
        try {
            // URI_INTENT_SCHEME parses "intent:" URLs, including any extras encoded in them. A
            // parse failure is caught below, and the method returns false.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                // Requiring CATEGORY_BROWSABLE and clearing the component and selector means only
                // activities that declare browsable handling of this action and data can receive
                // the intent, never a component named directly in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                String fallbackUrl = intent.getStringExtra(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{55, 72}));
                // If no activity resolves the intent, the fallback extra is loaded in the WebView
                // instead. This happens only when the fallback is an http or https URL and a
                // WebView was given.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    safeStartActivity(context, intent);
                    return true;
                } else {
                    if (!TextUtils.isEmpty(fallbackUrl) && webView != null && URLUtil.isNetworkUrl(fallbackUrl)) {
                        webView.loadUrl(fallbackUrl);
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{16, 42}),
                    StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + e);
        }
        return false;
    }


    public static void handleIntent(Context context, Intent intent) throws HandlerException {
        Preconditions.requireNotNull(context);
        Preconditions.requireNotNull(intent);

        // A resolvable intent is launched directly. Otherwise the method tries, in order: a
        // fallback URL extra, a rejected scheme, and finally a URI built from the intent's
        // package.
        if (canResolveIntent(context, intent)) {
            StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-97, 113});
            Objects.toString(intent);
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            launchIntent(context, intent);
        } else {
            String fallbackUrl = intent.getStringExtra(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));

            if (!TextUtils.isEmpty(fallbackUrl)) {
                final Uri uri = Uri.parse(fallbackUrl);
                final String scheme = uri.getScheme();
                // Fallbacks whose scheme matches either value, ignoring case, open in the in-app
                // browser. Any other scheme goes to openUri, which throws HandlerException if
                // nothing can handle it.
                if (StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(scheme)
                        || StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(scheme)) {
                    openInTaxBrowser(context, uri, null);
                } else {
                    openUri(context, uri);
                }
            } else if ((StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-87, 63})).equalsIgnoreCase(intent.getScheme())) {

                throw new HandlerException(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + intent.toString());
            } else {
                Preconditions.requireNotNull(intent);
                // String concatenation turns a null package into the text "null", so the URI is
                // still built and openUri decides whether it can be handled.
                String packageName = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + intent.getPackage();
                final Uri marketUri = Uri.parse(packageName);
                openUri(context, marketUri);
            }
        }
    }


    public static String getNodeText(final Node node) {
        // Reads only the first child. If that child is an element, a null node value gives null,
        // even when text appears later among the children.
        if (node == null || node.getFirstChild() == null || node.getFirstChild().getNodeValue() == null) {
            return null;
        }

        // Surrounding whitespace is trimmed, so "  5\n" becomes "5" and a whitespace-only node
        // gives "".
        return node.getFirstChild().getNodeValue().trim();
    }


    public static boolean isIntentScheme(final String scheme) {
        // A case-sensitive prefix check, so an empty or null scheme is always false.
        if (!TextUtils.isEmpty(scheme) && scheme.startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{3, 9}))) {
            return true;
        }

        return false;
    }


    public static String getAttributeValue(final Node node, final String key) {
        if (node == null) {
            return null;
        }

        // The node must be an element, because getAttributes returns null for other node types.
        final Node namedItem = node.getAttributes().getNamedItem(key);
        if (namedItem == null) {
            return null;
        }

        return namedItem.getNodeValue();
    }


    public static void openUri(final Context context, final Uri uri) throws HandlerException {
        // The intent is built before the null checks, and it is launched only after
        // canResolveIntent succeeds. handleIntent then re-checks resolution and always takes its
        // launch branch.
        final Intent uriIntent = new Intent(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{47, 98}), uri);
        Preconditions.requireNotNull(context);
        Preconditions.requireNotNull(uri);
        if (canResolveIntent(context, uriIntent)) {
            handleIntent(context, uriIntent);
        } else {
            throw new HandlerException(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + uri + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    static public String getFirstElementText(final Document document, final String localName) {
        if (document == null) {
            return null;
        }

        // getElementsByTagName searches all descendants in document order and matches the tag name
        // exactly.
        final NodeList nodes = document.getElementsByTagName(localName);

        if (nodes == null) {
            return null;
        }

        for (int i = 0; i < nodes.getLength(); i++) {
            final Node node = nodes.item(i);
            // Null key and values make hasAttributeInList return true, so every non-null node is a
            // candidate.
            if (node != null && hasAttributeInList(node, null, null)) {
                final String nodeValue = NavigationUtils.getNodeText(node);

                // Nodes with no first-child value are skipped, so for <a/><a> x </a> the result is
                // "x". If no node has text, the result is null.
                if (nodeValue != null) {
                    return nodeValue;
                }
            }
        }

        return null;
    }

    public static void openViewIntent(
            final Context context,
            final Uri uri,
            final String referrer
    ) throws HandlerException {
        Preconditions.requireNotNull(context);
        Preconditions.requireNotNull(uri);
        // Every call builds a new intent from the fixed action and the given URI. Only a
        // non-Activity context gets the new-task flag here.
        final Intent intent = new Intent(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), uri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        launchIntent(context, intent);
    }

    public static void safeStartActivity(Context context, Intent intent) {
        // The fixed log line is written before the null check, so it appears even when nothing is
        // started.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored silently. An unhandled intent still throws from startActivity,
        // and launchIntent turns that into HandlerException.
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
