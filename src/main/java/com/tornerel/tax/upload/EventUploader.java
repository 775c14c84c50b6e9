package com.tornerel.tax.upload;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.base.AdServiceHub;
import com.tornerel.tax.base.DeviceUtils;
import com.tornerel.tax.core.config.EventStore;
import com.tornerel.tax.device.DeviceInfo;
import com.tornerel.tax.device.PrefsCache;
import com.tornerel.tax.deviceinfo.DeviceInfoProvider;
import com.tornerel.tax.core.network.HttpExecutor;
import com.tornerel.tax.task.TaskManager;
import com.tornerel.tax.core.task.db.EventDatabase;
import com.tornerel.tax.link.NavigationUtils;
import com.tornerel.tax.link.UserAgentHelper;
import com.tornerel.tax.j.ads.AdIdHelper;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventUploader {
    public static String TAG = StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{});
    public EventStore config;
    public TaskManager eventStore;
    public Context context;
    public Handler handler;
    public HandlerThread handlerThread;
    public long lastUploadTime;
    public boolean uploading;
    public long retryDelayMs = 10000;
    public int maxPendingCount = 20;

    public EventUploader(EventStore config, TaskManager eventStore) {
        this.config = config;
        this.eventStore = eventStore;
        handlerThread = new HandlerThread(StringCipher.decode(new byte[]{}, new byte[]{}));
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper()) {

            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Context appContext = context.getApplicationContext();
                    NetworkInfo activeNetworkInfo;
                    try {
                        activeNetworkInfo = ((ConnectivityManager) appContext.getSystemService(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-110, -76}))).getActiveNetworkInfo();
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                        activeNetworkInfo = null;
                    }
                    boolean networkAvailable = activeNetworkInfo != null && activeNetworkInfo.isConnected();
                    if (!networkAvailable) {
                        Log.d(TAG, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-16, 62}));
                        scheduleUpload();
                        return;
                    }
                    String appId = EventUploader.this.config.appId;
                    if (TextUtils.isEmpty(appId)) {
                        Log.d(TAG, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-37, 40}));
                        scheduleUpload();
                        return;
                    }
                    int sessionCount = EventUploader.this.eventStore.pendingCount.get();
                    boolean backOff = sessionCount > maxPendingCount;
                    if (backOff) {
                        upload(appId, false);
                    } else {
                        upload(appId, true);
                    }
                }
            }
        };
    }

    public final void scheduleUpload() {
        this.handler.sendEmptyMessageDelayed(1, this.retryDelayMs);
    }

    public final void upload(String uploadUrl, final boolean scheduleNextWithInfo) {
        final List<TaskManager.EventRow> rowList = new ArrayList<TaskManager.EventRow>();
        TaskManager store = this.eventStore;
        int limit = this.maxPendingCount;
        // Read up to the batch limit of stored events
        synchronized (store) {
            EventDatabase database = store.database;
            SQLiteDatabase readableDatabase = database.helper.getReadableDatabase();
            Cursor cursor = null;
            try {
                cursor = readableDatabase.query(database.tableName, null, null, null, null, null, null, String.valueOf(limit));
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        TaskManager.EventRow row = new TaskManager.EventRow();
                        row.id = cursor.getInt(cursor.getColumnIndex(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{19, -29})));
                        row.payload = cursor.getString(cursor.getColumnIndex(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-111, 84})));
                        rowList.add(row);
                    }
                }
            } catch (Exception | Error exc) {
                exc.printStackTrace();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        if (rowList.isEmpty()) {
            scheduleUpload();
            return;
        }
        Log.d(TAG, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-57, -52}) + rowList.size());
        ArrayList<JSONObject> envelopes = new ArrayList<JSONObject>();
        for (TaskManager.EventRow row : rowList) {
            JSONObject envelope;
            String jsonEnvelope = row.payload;
            try {
                envelope = new JSONObject(jsonEnvelope);
            } catch (Exception | Error exc) {
                exc.printStackTrace();
                envelope = null;
            }
            if (envelope != null) {
                envelopes.add(envelope);
            }
        }
        if (envelopes.isEmpty()) {
            scheduleUpload();
            return;
        }
        JSONObject batch = new JSONObject();
        try {
            JSONArray infoArray = new JSONArray();
            for (JSONObject envelope : envelopes) {
                infoArray.put(envelope);
            }
            batch.put(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{19, -86}), infoArray);
            fillDeviceInfo(context, batch);
        } catch (Exception | Error exc) {
            exc.printStackTrace();
        }
        String batchJson = batch.toString();
        String charset = StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-122, -111});
        byte[] compressed;
        if (batchJson != null && batchJson.length() != 0) {
            try {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                GZIPOutputStream gzipOut = new GZIPOutputStream(baos);
                gzipOut.write(batchJson.getBytes(charset));
                gzipOut.close();
                compressed = baos.toByteArray();
            } catch (Exception | Error exc) {
                exc.printStackTrace();
                compressed = null;
            }
        } else {
            compressed = null;
        }
        // The compressed batch is encrypted with the configured key and IV
        byte[] encrypted = null;
        try {
            String key = config.userId;
            String iv = config.deviceId;
            byte[] keyBytes = DeviceUtils.hexToBytes(key);
            byte[] ivBytes = DeviceUtils.hexToBytes(iv);
            javax.crypto.Cipher cipher = javax.crypto.Cipher.getInstance(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{25, -67}));
            cipher.getBlockSize();
            cipher.init(javax.crypto.Cipher.ENCRYPT_MODE, new javax.crypto.spec.SecretKeySpec(keyBytes, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-42, -106})), new javax.crypto.spec.IvParameterSpec(ivBytes));
            encrypted = cipher.doFinal(compressed);
        } catch (Exception | Error e) {
        }
        UploadCallback callback = new UploadCallback() {
            @Override
            public void onResult(boolean success) {
                if (success) {
                    log(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
                    TaskManager manager = eventStore;
                    synchronized (manager) {
                        try {
                            Log.d(manager.tag, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{6, -119}) + rowList.size());
                            int deleted = manager.database.deleteRows(rowList);
                            Log.d(manager.tag, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-88, -80}) + deleted);
                            for (int i = 0; i < rowList.size(); i++) {
                                manager.pendingCount.decrementAndGet();
                            }
                            Log.d(manager.tag, StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{98, 43}) + manager.pendingCount.get());
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    log(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-48, 81}));
                }
                lastUploadTime = System.currentTimeMillis();
                log(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-114, 114}) + scheduleNextWithInfo);
                if (scheduleNextWithInfo) {
                    scheduleUpload();
                } else {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        if (encrypted == null || encrypted.length == 0) {
            callback.onResult(false);
            return;
        }
        HashMap<String, String> hashHeaders = new HashMap<String, String>();
        hashHeaders.put(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{-9, 103}), StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
        hashHeaders.put(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{40, 100}));
        hashHeaders.put(StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}), StringCipher.Decoder.decrypt(new byte[]{}, new byte[]{}));
        HttpExecutor.post(uploadUrl, hashHeaders, encrypted, 15, new ListenerAdapter(this, callback));
    }

    public final void fillDeviceInfo(Context context, JSONObject batch) {
        try {
            TimeZone tz = TimeZone.getDefault();
            int offset = tz.getOffset(System.currentTimeMillis()) / 1000 / 60;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), offset);
            long installTime = DeviceInfo.getInstallTime(context);
            if (installTime > 0L) {
                batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), installTime);
            }
            long storedDeviceId = PrefsCache.getInstance().getLong(StringCipher.decode(new byte[]{}, new byte[]{}));
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), storedDeviceId);
            int configVersion = config.getVersion();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), configVersion);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), ((DeviceInfoProvider) config.getConfig()).getAndroidId(context));
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), ((DeviceInfoProvider) config.getConfig()).getStoredId(context));
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), ((DeviceInfoProvider) config.getConfig()).getAdId(context));
            String language = Locale.getDefault().getLanguage();
            String country = Locale.getDefault().getCountry();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), language + StringCipher.decode(new byte[]{}, new byte[]{}) + country);
            String packageName = context.getPackageName();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), packageName);
            String sessionId = config.getSessionId();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), sessionId);
            String manufacturer = Build.MANUFACTURER;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), manufacturer);
            String model = Build.MODEL;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), model);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), 2);
            String osVersion = Build.VERSION.RELEASE;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), osVersion);
            String buildId = Build.DISPLAY;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), buildId);
            String carrierName = DeviceUtils.getCarrierName(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), carrierName);
            int batteryLevel = DeviceUtils.getBatteryLevel(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), String.valueOf(batteryLevel));
            int sessionCount = config.getCount();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), sessionCount);
            long sessionName = config.getName();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), sessionName);
            String networkTypeName = DeviceUtils.getNetworkTypeName(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), networkTypeName);
            String wifiMac = DeviceUtils.getWifiMacAddress(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), wifiMac);
            int screenDensity = DeviceUtils.getDisplayMetricsInfo(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), screenDensity);
            String cpuAbi = DeviceInfo.getCpuAbis();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), cpuAbi);
            String operatorInfo = DeviceInfo.getNetworkOperatorInfo(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), operatorInfo);
            boolean isRooted = DeviceInfo.isRootDetectedNative();
            int rootVal = isRooted ? 1 : 2;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), rootVal);
            boolean isDebuggable = DeviceInfo.isDebuggable(context);
            int debugVal = isDebuggable ? 1 : 2;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), debugVal);
            int simCount = DeviceInfo.getSimCount(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), simCount);
            boolean isProxyEnabled = DeviceInfo.isProxyEnabled(context);
            int proxyVal = isProxyEnabled ? 1 : 2;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), proxyVal);
            boolean suspiciousNet = DeviceInfo.hasSuspiciousNetworkInterface();
            int suspiciousNetVal = suspiciousNet ? 1 : 2;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), suspiciousNetVal);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                boolean appOpsAllowed = DeviceInfo.isAppOpsAllowed(context);
                int appOpsVal = appOpsAllowed ? 1 : 2;
                batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), appOpsVal);
            }
            boolean isVirtual = DeviceInfo.isVirtualDevice(context);
            int virtualVal = isVirtual ? 1 : 2;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), virtualVal);
            boolean isRootDetected = DeviceInfo.isRootDetected();
            int rootDetectedVal = isRootDetected ? 1 : 2;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), rootDetectedVal);
            boolean isVirtualEnv = DeviceInfo.isVirtualEnvironment(context);
            int virtualEnvVal = isVirtualEnv ? 1 : 2;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), virtualEnvVal);
            String btName = DeviceInfo.getBluetoothName(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), btName);
            boolean hasSensors = DeviceInfo.hasSensors(context);
            int sensorsVal = hasSensors ? 1 : 2;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), sensorsVal);
            String signatureHash = DeviceInfo.getSignatureHash(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), signatureHash);
            String appName = DeviceUtils.getAppName(TorneRelAds.getContext());
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), appName);
            int screenSize = NavigationUtils.getScreenSizeType(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), screenSize);
            String ua = UserAgentHelper.getUserAgent(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), ua);
            boolean idLimited = ((DeviceInfoProvider) config.getConfig()).isIdLimited(context);
            String idLimitFlag = idLimited ? StringCipher.decode(new byte[]{}, new byte[]{}) : StringCipher.decode(new byte[]{}, new byte[]{});
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), idLimitFlag);
            boolean adIdLimited = ((DeviceInfoProvider) config.getConfig()).isAdIdLimited(context);
            String adIdLimitFlag = adIdLimited ? StringCipher.decode(new byte[]{}, new byte[]{}) : StringCipher.decode(new byte[]{}, new byte[]{});
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), adIdLimitFlag);
            String hardware = Build.HARDWARE;
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), hardware);
            String density = NavigationUtils.getDensity(context);
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), density);
            String appId = AdServiceHub.getInstance().getAppId();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), appId);
            String deviceId = AdServiceHub.getInstance().getDeviceId();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), deviceId);
            String sdkVersion = AdServiceHub.getInstance().getVersion();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), sdkVersion);
            String sdkConfig = AdServiceHub.getInstance().getSdkConfig();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), sdkConfig);
            String countryCode = AdIdHelper.getCountry();
            batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), countryCode);
            String userId = AdServiceHub.getInstance().getUserId();
            if (!TextUtils.isEmpty(userId)) {
                batch.put(StringCipher.decode(new byte[]{}, new byte[]{}), AdServiceHub.getInstance().getUserId());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void log(String msg) {
        Log.d(TAG, msg);
    }

    public interface UploadCallback {
        void onResult(boolean isAdded);
    }
}
