package com.tornerel.tax.core.config;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.core.AdServiceHub;
import com.tornerel.tax.core.DeviceUtils;
import com.tornerel.tax.report.RequestReporter;
import com.tornerel.tax.link.CommonUtil;
import com.tornerel.tax.link.ConfigKeys;
import com.tornerel.tax.link.CrashHandler;
import com.tornerel.tax.link.DeviceId;
import com.tornerel.tax.link.PrefsHelper;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.track.deviceinfo.DeviceInfoFetcher;
import com.tornerel.tax.deviceinfo.DeviceInfoProvider;
import com.tornerel.tax.track.event.EventStore;
import com.tornerel.tax.task.TaskManager;
import com.tornerel.tax.track.task.db.DatabaseHolder;
import com.tornerel.tax.task.db.EventsContract;
import com.tornerel.tax.task.db.EventsDbHelper;
import com.tornerel.tax.task.db.SessionsContract;
import com.tornerel.tax.task.db.SessionsDbHelper;
import com.tornerel.tax.upload.EventUploader;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ConfigStore {
    public static JSONObject config;

    public static final String LOG_TAG = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{18, 68});

    // Decoded values that are not kept.
    static {
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-121, -95});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-112, -64});
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    }

    public static final String CONFIG_FILE_NAME = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    public static final String CONFIG_DIR_NAME = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{45, 102});
    public static final String DECRYPT_KEY = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});

    // Decoded value that is not kept.
    static {
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    }

    public static final String DEFAULT_VALUE = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-92, 2});
    public static final String FALLBACK_VALUE = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-88, 82});
    public static final String DEFAULT_APP_ID = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});

    // Decoded value that is not kept.
    static {
        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
    }

    public static boolean isEventEnabled() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), false);
    }

    public static int getUploadIntervalSec() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{96, 118}), 60);
    }

    public static boolean isWifiOnly() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-47, 79}), false);
    }

    public static int getMaxEvents() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 10000);
    }


    public static int getMaxConcurrentUploads() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 2);
    }

    public static String getServerUrl() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), DEFAULT_VALUE);
    }

    public static long getFlushIntervalMs() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), TimeUnit.SECONDS.toMillis(1));
    }

    public static long getMaxCacheSize() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 70000);
    }

    public static int getRetryCount() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 1);
    }

    public static long getRetryDelayMs() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-19, 117}), TimeUnit.SECONDS.toMillis(3));
    }

    public static long getConnectTimeout() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 30_000);
    }

    public static long getRequestTimeout() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 30_000L);
    }

    public static long getUploadTimeout() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 10_000);
    }

    public static long getRetryLimit() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 0);
    }

    public static boolean isTrackingOn() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), true);
    }

    public static float getSampleRate() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 1f);
    }

    public static long getTouchDelayMs() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                5000);
    }

    public static boolean isScrollTracking() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-122, -25}), true);
    }

    public static float getTouchRatio() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 0.5f);
    }

    public static float getScrollRatio() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-114, -102}), 1.0f);
    }

    public static long getConfigMaxAgeMs() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), TimeUnit.SECONDS.toMillis(300));
    }

    public static long getConfigTtl() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), TimeUnit.SECONDS.toMillis(1800));
    }

    public static long getLoadTimeThreshold() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), 3000);
    }

    public static boolean isDebugEnabled() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-114, 95}), false);
    }

    public static String getAppVersion() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-100, -56}),
                StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
    }

    public static String getSecondaryString() {
        String secondary = getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{44, 57}), FALLBACK_VALUE);
        if (!TextUtils.isEmpty(secondary)) {
            return secondary;
        }
        return FALLBACK_VALUE;
    }

    public static String getStringConfig() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), "");
    }

    public static JSONArray getAppList() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), new JSONArray());
    }

    public static boolean isConfigExpired(Context context) {
        try {
            boolean expired;
            long last = PrefsHelper.getInstance().getLong(context, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-94, -42}));
            long maxAge = getConfigMaxAgeMs();
            if (maxAge <= TimeUnit.SECONDS.toMillis(300)) {
                maxAge = TimeUnit.SECONDS.toMillis(300);
            }
            expired = (System.currentTimeMillis() - last) > maxAge;
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{81, -18}),
                    StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-7, 88}) + expired);
            return expired;
        } catch (Exception e) {
            return false;
        }
    }

    public static void loadConfig(boolean force) {
        if (config == null || force) {
            Context context = TorneRelAds.getContext();
            JSONObject loaded = null;
            if (context == null) {
                LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                        StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{62, 120}));
            } else {
                String path = getConfigFilePath();
                if (TextUtils.isEmpty(path)) {
                    LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                            StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
                } else {
                    String content = CommonUtil.readFile(path);
                    try {
                        if (!TextUtils.isEmpty(content)) {
                            loaded = new JSONObject(DeviceUtils.decrypt(DECRYPT_KEY, content));
                        }
                    } catch (Exception e) {
                        LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                                StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + e);
                    }
                }
            }
            config = loaded;
        }
    }

    public static String getConfigFilePath() {
        Context context = TorneRelAds.getContext();
        if (context == null) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
        File dir = new File(context.getFilesDir(), CONFIG_DIR_NAME);
        dir.mkdirs();
        File file = new File(dir, CONFIG_FILE_NAME);
        return file.getAbsolutePath();
    }


    public static <T> T getValue(String key, T defValue) {
        T result = null;
        loadConfig(false);
        JSONObject tmpConfig = config;
        if (TextUtils.isEmpty(key) || tmpConfig == null) {
            LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) +
                            LogUtil.getCallClassAndMethod());
        } else {
            String[] keys = key
                    .split(StringCipher.Decryptor.decrypt(new byte[]{121, 103}, new byte[]{37, 73}));
            if (keys != null && keys.length > 0) {
                try {
                    for (int i = 0; i < keys.length; i++) {
                        if (tmpConfig.has(keys[i])) {
                            if (i == keys.length - 1) {
                                if (defValue instanceof Boolean) {
                                    result = (T) (Boolean) tmpConfig.optBoolean(keys[i]);
                                } else if (defValue instanceof Long) {
                                    result = (T) (Long) tmpConfig.optLong(keys[i]);
                                } else if (defValue instanceof Float) {
                                    Double tmp = tmpConfig.optDouble(keys[i]);
                                    if (tmp != null) {
                                        result = (T) (Float) tmp.floatValue();
                                    }
                                } else if (defValue instanceof Integer) {
                                    result = (T) (Integer) tmpConfig.optInt(keys[i]);
                                } else if (defValue instanceof String) {
                                    result = (T) tmpConfig.optString(keys[i]);
                                } else if (defValue instanceof Boolean) {
                                    result = (T) (Boolean) tmpConfig.optBoolean(keys[i]);
                                } else {
                                    result = (T) tmpConfig.opt(keys[i]);
                                }
                            } else {
                                tmpConfig = tmpConfig.getJSONObject(keys[i]);
                            }
                        } else {
                            break;
                        }
                    }
                } catch (Exception e) {
                    LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}),
                            StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-97, -64}) + e);
                }
            }
        }
        return result != null ? result : defValue;
    }

    public static void syncAppList(Context context) {
        try {
            JSONArray newList = getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-65, 88}), new JSONArray());
            if (newList == null || newList.length() <= 0) return;

            // Nội dung list app mới
            StringBuilder newListStr = new StringBuilder();
            for (int i = 0; i < newList.length(); i++) {
                newListStr.append(newList.getString(i)).append(StringCipher.Decryptor.decrypt(new byte[]{-8}, new byte[]{-61, 112}));
            }
            // So sánh nội dung
            boolean changedContent = false;
            if (!TextUtils.isEmpty(newListStr.toString())) {
                String oldStr = PrefsHelper.getInstance().getString(context, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{27, -72}));
                if (!newListStr.toString().equals(oldStr)) {
                    PrefsHelper.getInstance().putString(context, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{110, -72}), newListStr.toString());
                    changedContent = true;
                }
            }

            // Check thời gian cập nhật
            long now = System.currentTimeMillis();
            long last = PrefsHelper.getInstance().getLong(context, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{121, -55}));
            boolean expired = (now - last) > 24 * 60 * 60 * 1000;

            // Nếu nội dung đổi hoặc quá 1 ngày mới update local
            if (changedContent || expired) {
                // Lưu danh sách app đã cài đặt
                StringBuilder installed = new StringBuilder();
                for (int i = 0; i < newList.length(); i++) {
                    String pkg = newList.getString(i);
                    if (DeviceInfo.isPackageInstalled(context, pkg)) {
                        installed.append(pkg).append(StringCipher.Decryptor.decrypt(new byte[]{-15}, new byte[]{-54, 9}));
                    }
                }
                PrefsHelper.getInstance().putLong(context, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{33, 30}), System.currentTimeMillis());
                if (!TextUtils.isEmpty(installed.toString())) {
                    PrefsHelper.getInstance().putString(context, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-72, 45}), installed.toString());
                }
            }
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }


    public static boolean isSwitchOn() {
        return getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), true);
    }

    public static void init(Context context, EventStore store) {
        store.appId = getValue(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}), DEFAULT_APP_ID);
        AdServiceHub adServiceHub = AdServiceHub.getInstance();
        store.sessionId = !TextUtils.isEmpty(adServiceHub.sessionId) ? adServiceHub.sessionId : "";
        store.version = DeviceId.getDeviceId(TorneRelAds.getContext());
        store.count = 118;
        store.name = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{44, 68});
        store.userId = ConfigKeys.get(ConfigKeys.GROUP, ConfigKeys.USER_ID);
        store.deviceId = ConfigKeys.get(ConfigKeys.GROUP, ConfigKeys.DEVICE_ID);
        synchronized (store) {
            if (!store.enabled) {
                if (context == null) {
                    Log.e(EventStore.keyName, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-32, -22}));
                } else {
                    Log.d(EventStore.keyName, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{5, 1}));
                    store.context = context.getApplicationContext();
                    store.config = new DeviceInfoProvider();
                    DeviceInfoFetcher fetcher = new DeviceInfoFetcher(store.config, store.context);
                    Thread t = new Thread(fetcher);
                    t.start();
                    TaskManager taskManager = new TaskManager();
                    store.database = taskManager;
                    DatabaseHolder holder = taskManager.dbHolder;
                    holder.eventsHelper = new EventsDbHelper(store.context, EventsDbHelper.databaseName());
                    holder.sessionsHelper = new SessionsDbHelper(store.context,
                            StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{25, -99}));
                    holder.eventsTable = EventsContract.tableName();
                    holder.sessionsTable = SessionsContract.tableName();
                    // Count the events already stored.
                    SQLiteDatabase readableDatabase = holder.eventsHelper.getReadableDatabase();
                    Cursor cursor = null;
                    int count;
                    try {
                        cursor = readableDatabase.query(holder.eventsTable, null, null, null, null, null, null);
                        count = cursor.getCount();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        count = 0;
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }
                    taskManager.eventCount = new AtomicInteger(count);
                    EventUploader uploader = new EventUploader(store, store.database);
                    store.reporter = uploader;
                    synchronized (uploader) {
                        if (uploader.started) {
                            Log.d(EventUploader.TAG, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{46, -35}));
                        } else {
                            Log.d(EventUploader.TAG, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{37, 126}));
                            uploader.started = true;
                            uploader.context = store.context.getApplicationContext();
                            uploader.handler.sendEmptyMessage(1);
                        }
                    }
                    store.enabled = true;
                }
            }
        }
        if (!(new RequestReporter().isIgnored(RequestReporter.EVENT_INIT))) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-49, 6}), RequestReporter.EVENT_INIT);
                jsonObject.put(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{110, -108}), System.currentTimeMillis());
                AdServiceHub.getInstance().eventStore.reportEvent(jsonObject);
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        String packageName = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        JSONArray applist = ConfigStore.getAppList();
        boolean found = false;
        for (int i = 0; i < applist.length(); i++) {
            try {
                if (packageName.equalsIgnoreCase(applist.getString(i))) {
                    found = true;
                    break;
                }
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
        }
        if (!found) {
            if (CrashHandler.instance == null) {
                synchronized (CrashHandler.class) {
                    if (CrashHandler.instance == null) {
                        CrashHandler.instance = new CrashHandler();
                    }
                }
            }
            Thread.setDefaultUncaughtExceptionHandler(CrashHandler.instance);
        }
    }
}
