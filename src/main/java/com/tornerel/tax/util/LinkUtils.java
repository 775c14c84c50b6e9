/*
 * Static helpers that read screen, orientation and network state, pull values out of JSON and DOM
 * nodes, check URLs, and build and launch intents. Launching runs through a small chain: openUri
 * wraps a URI in an intent and hands it to handleIntent, which either starts it through
 * startActivitySafely or falls back to a URL extra, sending that to openInBrowserActivity or back
 * to openUri. startActivitySafely and loadIntentUrl both end in startActivityLogged. The XML
 * finders build on one another: the name-only variants delegate to findChildNodesByAttr, whose
 * attribute filter is hasAttributeValueIn. The class keeps no state, and most strings come from
 * StringDecryptor at the point of use.
 */
package com.tornerel.tax.util;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.tornerel.tax.crypto.StringDecryptor;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.util.adid.AdIdBinder;
import com.tornerel.tax.util.adid.ServiceConnection;
import com.tornerel.tax.util.adid.ServiceResult;
import com.tornerel.tax.util.urlhandler.UrlHandler;
import com.tornerel.tax.util.web.ChromeClient;
import com.tornerel.tax.utils.webview.TaxBrowserActivity;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class LinkUtils {
    /**
     * Multiplies by the display density and truncates toward zero, so 10dp at density 2.625 gives
     * 26.25, stored as 26 pixels.
     */
    public static int dpToPx(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Reads one Settings.System value under a key from StringDecryptor. Any exception leaves the
     * initial empty string, while a setting that is absent makes Settings.System.getString return
     * null, so callers can see either.
     */
    public static String getSystemSetting(Context context) {
        String settingValue = "";
        try {
            ContentResolver cr = context.getContentResolver();
            String keyStr = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
            settingValue = Settings.System.getString(cr, keyStr);
            LogUtil.iv(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{-117, 84}) + settingValue);
        } catch (Exception e) {
        }
        return settingValue;
    }

    public static int getScreenSizeClass(Context context) {
        Configuration config = context.getResources().getConfiguration();
        // Masking keeps only the size bits, so SMALL and NORMAL map to 1 and LARGE and XLARGE map
        // to 2. An undefined size, which is 0, also maps to 1.
        int screenLayout = (config.screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK);
        return (screenLayout >= Configuration.SCREENLAYOUT_SIZE_LARGE) ? 2 : 1;
    }

    public static List<Node> findChildNodesByName(Node parent, String name) {
        // Passing null for the attribute name and values makes hasAttributeValueIn accept every
        // child whose name matches.
        return findChildNodesByAttr(parent, name, null, null);
    }

    public static int getOrientation(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        // Returns 0 for portrait, 1 for landscape and -1 for anything else, such as
        // ORIENTATION_UNDEFINED.
        return (orientation == Configuration.ORIENTATION_PORTRAIT) ? 0 : (orientation == Configuration.ORIENTATION_LANDSCAPE) ? 1 : -1;
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = null;
        // Any Exception or Error while getting the service or the active network, including a null
        // service, leaves info null, which reports not connected.
        try {
            // The service name comes from StringDecryptor; the cast fails with ClassCastException
            // if it names some other service, and that is caught below.
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(StringDecryptor.decrypt(new byte[]{}, new byte[]{-121, 96}));
            info = connectivity.getActiveNetworkInfo();
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return (info != null && info.isConnected());
    }

    public static ArrayList<String> toStringList(JSONArray jsonArray) {
        // A null array gives null rather than an empty list.
        if (jsonArray == null) {
            return null;
        }
        ArrayList<String> list = new ArrayList<>();
        // A JSONException partway through is printed and the elements read so far are returned, so
        // the list can be shorter than the array.
        try {
            for (int i = 0; i < jsonArray.length(); i++) {
                Object jsonElement = jsonArray.get(i);
                // Each element is kept as its toString form, so numbers, nested objects and JSON
                // null all become text.
                list.add(jsonElement.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public static Node findFirstChildByName(Node parent, String name) {
        return findFirstChildByAttr(parent, name, null, null);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    public static boolean isSpecificScheme(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                // A URL without a scheme makes getScheme return null; the resulting
                // NullPointerException is caught below and gives false. The comparison is
                // case-sensitive.
                return Uri.parse(url).getScheme().equals(StringDecryptor.decrypt(new byte[]{}, new byte[]{-26, 6}));
            }
            return false;
        } catch (Throwable throwable) {
            LogUtil.d(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), Log.getStackTraceString(throwable));
            return false;
        }
    }

    public static boolean isAllowedHost(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                Uri uri = Uri.parse(url);
                // The host must equal one of two strings from StringDecryptor exactly and
                // case-sensitively; an empty or missing host fails before either comparison.
                if (uri != null && !TextUtils.isEmpty(uri.getHost()) && (TextUtils.equals(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), uri.getHost()) ||
                        TextUtils.equals(StringDecryptor.decrypt(new byte[]{}, new byte[]{57, 126}), uri.getHost()))) {
                    return true;
                }
            }
        } catch (Throwable throwable) {
            // Any throwable from parsing is logged and falls through to false.
            LogUtil.d(StringDecryptor.decrypt(new byte[]{}, new byte[]{-21, 101}), Log.getStackTraceString(throwable));
        }
        return false;
    }

    public static void applyChromeClient(WebView webView) {
        webView.setWebChromeClient(new ChromeClient());
    }

    public static JSONObject getJsonObject(JSONObject jsonObject, String name) {
        try {
            // Returns null instead of throwing when the key is absent, the value is not an object,
            // or jsonObject itself is null.
            return jsonObject.getJSONObject(name);
        } catch (Exception e) {
        }
        return null;
    }

    public static boolean canOpenUrl(Context context, String url) {
        boolean withHttp = false;
        try {
            // Any string java.net.URL accepts counts as openable without checking for a handler.
            new URL(url);
            withHttp = true;
        } catch (Exception e1) {
        }
        if (!withHttp) {
            try {
                // For other strings, an intent built from a StringDecryptor action and the parsed
                // Uri must resolve to at least one activity.
                String scheme = StringDecryptor.decrypt(new byte[]{}, new byte[]{});
                Uri uri = Uri.parse(url);
                return canResolveIntent(context, new Intent(scheme, uri));
            } catch (Exception e2) {
            }
        }
        return withHttp;
    }

    /**
     * Turns any throwable from the launch, including ActivityNotFoundException, into an
     * IntentException that carries its toString text.
     */
    public static void startActivitySafely(Context context, Intent intent) throws IntentException {
        NullChecks.NoThrow.checkNotNull(context);
        NullChecks.NoThrow.checkNotNull(intent);
        try {
            NullChecks.checkNotNull(context);
            NullChecks.checkNotNull(intent);
            // Starting an activity from a context that is not an Activity requires
            // FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivityLogged(context, intent);
        } catch (Throwable e) {
            throw new IntentException(e.toString());
        }
    }

    public static ServiceResult fetchAdvertisingInfo(Context context) throws Exception {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Can't be called in the main thread
            throw new IllegalStateException(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), new Throwable());
        }
        // getPackageInfo throws NameNotFoundException when the named package is absent, and that
        // propagates before any binding is tried.
        PackageManager packageManager = context.getPackageManager();
        packageManager.getPackageInfo(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), 0);

        ServiceConnection connection = new ServiceConnection();
        Intent intent = new Intent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        intent.setPackage(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        // bindService returning false becomes an IOException; in that case no unbind is attempted,
        // because the try block has not been entered.
        if (!context.bindService(intent, connection, Context.BIND_AUTO_CREATE)) {
            throw new IOException(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        }
        try {
            // The binder from ServiceConnection is wrapped in AdIdBinder, which is queried for the
            // id and then for the opt-out flag.
            IBinder binder = connection.getBinder();
            AdIdBinder adIdBinder = new AdIdBinder(binder);
            ServiceResult val;
            String adId = adIdBinder.getAdId();
            boolean optOut = adIdBinder.isOptOut(true);
            val = new ServiceResult(adId, optOut);
            LogUtil.d(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + val.adId + StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + val.optOut);
            return val;
        } catch (Exception e) {
            throw e;
        } finally {
            // The service is unbound whether the queries return or throw.
            context.unbindService(connection);
        }
    }

    public static String getJsonString(JSONObject jsonObject, String name) {
        try {
            return jsonObject.getString(name);
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * Scans only direct children, not descendants, in document order. A null parent or name gives
     * null rather than an empty list. Names compare exactly, so text and comment children, named
     * #text and #comment, never match an element name.
     */
    public static List<Node> findChildNodesByAttr(Node parent,
                                                  String name,
                                                  String attrName,
                                                  List<String> acceptableValues) {

        if (parent == null || name == null) {
            return null;
        }

        List<Node> matchingNodes = new ArrayList<>();
        NodeList children = parent.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child.getNodeName().equals(name) && hasAttributeValueIn(child, attrName, acceptableValues)) {
                matchingNodes.add(child);
            }
        }

        return matchingNodes;
    }

    public static Intent buildShareTweetIntent(Uri tweetUri) throws Exception {
        // The URI must first pass the HANDLE_SHARE_TWEET check, or a plain Exception is thrown
        // before any parameter is read.
        if (!UrlHandler.HANDLE_SHARE_TWEET.shouldTryHandlingUrl(tweetUri)) {
            throw new Exception(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        final String text;
        final String url;
        try {
            // getQueryParameter throws UnsupportedOperationException for opaque URIs; that is
            // logged and rethrown as a plain Exception.
            text = tweetUri.getQueryParameter(StringDecryptor.decrypt(new byte[]{}, new byte[]{22, 73}));
            url = tweetUri.getQueryParameter(StringDecryptor.decrypt(new byte[]{}, new byte[]{-105, -11}));
        } catch (UnsupportedOperationException ex) {
            LogUtil.d(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), StringDecryptor.decrypt(new byte[]{}, new byte[]{39, 77}) + tweetUri);
            throw new Exception(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        // Both parameters must be non-empty. text is checked first, so when both are missing the
        // text error is the one reported.
        if (TextUtils.isEmpty(text)) {
            throw new Exception(StringDecryptor.decrypt(new byte[]{}, new byte[]{-110, 12}));
        } else if (TextUtils.isEmpty(url)) {
            throw new Exception(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        final String TWEET_FORMAT = StringDecryptor.decrypt(new byte[]{}, new byte[]{-27, 104});
        // The two parameters are formatted into an inner message, and that message is formatted
        // again together with text, so text appears in both format calls.
        final String innerMessage = String.format(TWEET_FORMAT, text, url);

        final String TWEET_MESSAGE_FORMAT = StringDecryptor.decrypt(new byte[]{}, new byte[]{-52, 112});
        final String tweet = String.format(TWEET_MESSAGE_FORMAT, text, innerMessage);

        final Intent tweetIntent = new Intent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        tweetIntent.setType(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        // The same composed message goes into two extras under different keys.
        tweetIntent.putExtra(StringDecryptor.decrypt(new byte[]{}, new byte[]{-25, 75}), tweet);
        tweetIntent.putExtra(StringDecryptor.decrypt(new byte[]{}, new byte[]{-92, 7}), tweet);
        return tweetIntent;
    }

    /**
     * Returns the first matching direct child in document order, or null for null inputs or no
     * match; the full match list is built before the first entry is taken.
     */
    public static Node findFirstChildByAttr(Node parent,
                                            String name,
                                            String attrName,
                                            List<String> acceptableValues) {
        if (parent == null || name == null) {
            return null;
        }

        final List<Node> children = findChildNodesByAttr(parent, name, attrName, acceptableValues);
        if (children == null || children.isEmpty()) {
            return null;
        }

        return children.get(0);
    }

    public static Intent buildViewIntent() {
        // Creates an intent whose action and data URI both come from StringDecryptor; nothing is
        // launched here.
        return new Intent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), Uri.parse(StringDecryptor.decrypt(new byte[]{}, new byte[]{-84, -30})));
    }

    public static boolean canResolveIntent(Context context, Intent intent) {
        boolean result;
        try {
            // Resolvable means queryIntentActivities with no flags returns at least one activity.
            // A NullPointerException counts as unresolvable, while other exceptions propagate.
            result = !context.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
        } catch (NullPointerException e) {
            result = false;
        }
        return result;
    }

    public static Intent buildNativeBrowserIntent(Uri uri) throws Exception {
        NullChecks.checkNotNull(uri);
        // The checks run in order: the handler must accept the URI, its host must equal a
        // StringDecryptor string exactly, and one query parameter must be present. Each failure
        // throws a plain Exception.
        if (!UrlHandler.OPEN_NATIVE_BROWSER.shouldTryHandlingUrl(uri)) {
            throw new Exception(StringDecryptor.decrypt(new byte[]{}, new byte[]{-48, -23}));
        }
        if (!StringDecryptor.decrypt(new byte[]{}, new byte[]{-7, 112}).equals(uri.getHost())) {
            throw new Exception(StringDecryptor.decrypt(new byte[]{}, new byte[]{-120, 50}));
        }

        final String intentUrl;
        try {
            intentUrl = uri.getQueryParameter(StringDecryptor.decrypt(new byte[]{}, new byte[]{-87, -49}));
        } catch (UnsupportedOperationException ex) {
            LogUtil.d(StringDecryptor.decrypt(new byte[]{}, new byte[]{2, 120}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + uri);
            throw new Exception(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        }

        // Only a missing parameter is rejected; an empty value passes and is parsed as the target
        // of the returned intent.
        if (intentUrl == null) {
            throw new Exception(StringDecryptor.decrypt(new byte[]{}, new byte[]{-101, 100}));
        }

        final Uri intentUri = Uri.parse(intentUrl);
        return new Intent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), intentUri);
    }

    public static void dispatchUrl(Context context, String url) {
        EnumSet.of(UrlAction.NOOP);
        UrlDispatcher.prepare();
        // Prepares UrlDispatcher first, then builds a dispatcher over a copy of defaultActions, so
        // the shared default set is not the one the dispatcher holds.
        final UrlDispatcher dispatcher = new UrlDispatcher(EnumSet.copyOf(UrlDispatcher.defaultActions), new DefaultHandler());
        dispatcher.handleUrl(context, url);
    }

    public static Integer getIntAttribute(Node node, String name) {
        if (node != null) {
            try {
                // A missing attribute passes null to parseInt, which throws NumberFormatException,
                // so it also yields null. For example, "12" gives 12, but " 12" gives null because
                // parseInt does not trim.
                String value = getAttributeValue(node, name);
                return Integer.parseInt(value);
            } catch (NumberFormatException e) {
                return null;
            }
        }

        return null;
    }

    public static void openInBrowserActivity(Context context, Uri destinationUri, String title) throws IntentException {
        NullChecks.checkNotNull(context);
        NullChecks.checkNotNull(destinationUri);
        LogUtil.d(StringDecryptor.decrypt(new byte[]{}, new byte[]{53, 96}), StringDecryptor.decrypt(new byte[]{}, new byte[]{96, 116}) + destinationUri);

        final Bundle extras = new Bundle();
        // Opens the URI inside TaxBrowserActivity, named as an explicit component. The URI travels
        // as a string extra, and the title goes under a second key only when it is non-empty.
        extras.putString(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), destinationUri.toString());
        if (!TextUtils.isEmpty(title)) {
            extras.putString(StringDecryptor.decrypt(new byte[]{}, new byte[]{-80, 38}), title);
        }

        final Intent intent = new Intent(context, TaxBrowserActivity.class);
        // A context that is not an Activity needs a new task to host the activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtras(extras);

        String message = StringDecryptor.decrypt(new byte[]{}, new byte[]{-82, 82}) + destinationUri + StringDecryptor.decrypt(new byte[]{}, new byte[]{});
        // Launch failures reach the caller as IntentException.
        startActivitySafely(context, intent);
    }

    public static boolean hasAttributeValueIn(Node node, String attrName, List<String> acceptableValues) {
        // A null attribute name or null value list means no filter, so any node is accepted.
        if (attrName == null || acceptableValues == null) {
            return true;
        }

        NamedNodeMap attributeMap = node.getAttributes();
        if (attributeMap != null) {
            Node attribute = attributeMap.getNamedItem(attrName);
            // Otherwise the attribute must exist and its value must equal one list entry exactly.
            // An empty list rejects every node, and so do nodes without an attribute map, such as
            // text nodes.
            if (attribute != null && acceptableValues.contains(attribute.getNodeValue())) {
                return true;
            }
        }

        return false;
    }

    public static boolean loadIntentUrl(Context context, WebView webView, String url) {
        try {
            // Parses the URL with the intent URI syntax; a malformed string throws
            // URISyntaxException, which is caught below and gives false.
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            if (intent != null) {
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // With CATEGORY_BROWSABLE added and the component and selector cleared, resolution
                // depends only on action, data and categories, not on a component named in the
                // URL.
                intent.setComponent(null);
                intent.setSelector(null);
                String fallBackUrl = intent.getStringExtra(StringDecryptor.decrypt(new byte[]{}, new byte[]{55, 72}));
                // If an activity resolves the intent, it is started. Otherwise a fallback URL from
                // an extra is loaded into the WebView, provided both exist and
                // URLUtil.isNetworkUrl accepts the URL, which means only http or https.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    startActivityLogged(context, intent);
                    return true;
                } else if (!TextUtils.isEmpty(fallBackUrl) && webView != null && URLUtil.isNetworkUrl(fallBackUrl)) {
                    webView.loadUrl(fallBackUrl);
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringDecryptor.decrypt(new byte[]{}, new byte[]{16, 42}), StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + e);
        }
        // Returns true only when an activity was started or the fallback was loaded.
        return false;
    }

    public static void handleIntent(Context context, Intent intent) throws IntentException {
        NullChecks.checkNotNull(context);
        NullChecks.checkNotNull(intent);

        // An intent that some activity can take is started directly and ends the call.
        if (canResolveIntent(context, intent)) {
            String message = StringDecryptor.decrypt(new byte[]{}, new byte[]{-97, 113}) + intent;
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            startActivitySafely(context, intent);
            return;
        }

        // Otherwise a fallback URL extra decides the route. If that is also empty, the intent's
        // own scheme decides between throwing and opening a package-based URI.
        final String fallbackUrl = intent.getStringExtra(StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        if (!TextUtils.isEmpty(fallbackUrl)) {
            final Uri fallbackUri = Uri.parse(fallbackUrl);
            final String fallbackScheme = fallbackUri.getScheme();

            // Two schemes from StringDecryptor, compared case-insensitively, send the fallback to
            // the in-app browser; a null scheme matches neither.
            if (StringDecryptor.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(fallbackScheme) ||
                    StringDecryptor.decrypt(new byte[]{}, new byte[]{}).equalsIgnoreCase(fallbackScheme)) {
                openInBrowserActivity(context, fallbackUri, null);
            } else {
                // This recursion stops after one level, because openUri calls handleIntent only
                // with an intent that canResolveIntent accepted, and handleIntent starts such an
                // intent at once.
                openUri(context, fallbackUri);
            }
        } else if (StringDecryptor.decrypt(new byte[]{}, new byte[]{-87, 63}).equalsIgnoreCase(intent.getScheme())) {
            throw new IntentException(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + intent.toString());
        } else {
            NullChecks.checkNotNull(intent);
            // Concatenates a StringDecryptor prefix with the intent's package; a null package is
            // appended as the text null.
            openUri(context, Uri.parse(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + intent.getPackage()));
        }
    }

    public static String getNodeText(Node node) {
        // Reads only the first child, trimmed. An element with no children, or whose first child
        // is an element with a null value, gives null. Text split across several child nodes
        // returns only its first piece.
        if (node != null && node.getFirstChild() != null) {
            final String text = node.getFirstChild().getNodeValue();
            if (text != null) {
                return text.trim();
            }
        }

        return null;
    }

    public static boolean hasSpecialPrefix(String url) {
        if (!TextUtils.isEmpty(url)) {
            // Uses a case-sensitive startsWith against a prefix from StringDecryptor; null or
            // empty URLs give false.
            if (url.startsWith(StringDecryptor.decrypt(new byte[]{}, new byte[]{3, 9}))) {
                return true;
            }
        }
        return false;
    }

    public static String getAttributeValue(Node node, String attr) {
        if (node != null) {
            // Returns the raw attribute value, untrimmed, or null when the attribute is absent.
            Node attrNode = node.getAttributes().getNamedItem(attr);
            if (attrNode != null) {
                return attrNode.getNodeValue();
            }
        }
        return null;
    }

    public static void openUri(Context context, Uri destinationUri) throws IntentException {
        // The intent uses a StringDecryptor action with the URI as data.
        final Intent intent = new Intent(StringDecryptor.decrypt(new byte[]{}, new byte[]{47, 98}), destinationUri);

        NullChecks.checkNotNull(context);
        NullChecks.checkNotNull(destinationUri);

        // It is passed to handleIntent only when an activity resolves it; otherwise an
        // IntentException naming the URI is thrown.
        if (canResolveIntent(context, intent)) {
            handleIntent(context, intent);
        } else {
            throw new IntentException(StringDecryptor.decrypt(new byte[]{}, new byte[]{}) + destinationUri + StringDecryptor.decrypt(new byte[]{}, new byte[]{}));
        }
    }

    public static String findFirstTagText(Document xmlDocument, String tagName) {
        if (xmlDocument == null) {
            return null;
        }

        // getElementsByTagName searches all descendants in document order, unlike the child
        // finders above, which look only one level down.
        final NodeList taggedElements = xmlDocument.getElementsByTagName(tagName);
        if (taggedElements != null) {
            for (int i = 0; i < taggedElements.getLength(); i++) {
                final Node taggedElement = taggedElements.item(i);

                // The filter gets nulls and so accepts every element. The first element whose
                // getNodeText is non-null wins, so childless elements are skipped. An element
                // holding only whitespace returns the empty string and ends the search. For
                // example, <a/><a> x </a> returns "x".
                if (taggedElement != null && hasAttributeValueIn(taggedElement, null, null)) {
                    final String elementText = getNodeText(taggedElement);

                    if (elementText != null) {
                        return elementText;
                    }
                }
            }
        }

        return null;
    }

    public static void openBrowser(Context context, Uri destinationUri, String title) throws IntentException {
        NullChecks.checkNotNull(context);
        NullChecks.checkNotNull(destinationUri);

        // Unlike openInBrowserActivity, hands the URI to an external intent with a StringDecryptor
        // action instead of the in-app activity.
        Intent intent = new Intent(StringDecryptor.decrypt(new byte[]{}, new byte[]{}), destinationUri);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startActivitySafely(context, intent);
    }

    // Logs the call before starting the activity; a null intent is ignored.
    public static void startActivityLogged(Context context, Intent intent) {
        // The log line is written before the null check, so even a null intent is logged.
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
