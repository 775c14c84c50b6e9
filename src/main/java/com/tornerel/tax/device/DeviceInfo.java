package com.tornerel.tax.device;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Proxy;
import android.os.Build;
import android.os.Debug;
import android.provider.Settings;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.filecheck.FileProbe;
import com.tornerel.tax.filecheck.HookChecker;
import com.tornerel.tax.filecheck.RootChecker;
import com.tornerel.tax.filecheck.SimulatorChecker;
import com.tornerel.tax.filecheck.VirtualEnvChecker;
import com.tornerel.tax.link.PrefsHelper;

import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class DeviceInfo {
    public static final String TAG;

    /* Digest algorithm used for the signature hash */
    public static final String digestAlgorithm;
    public static final String altDigestAlgorithm;
    public static final String secondAltDigestAlgorithm;
    public static HashMap<String, ArrayList<String>> signatureCache;
    public static String networkOperator = null;
    public static String cachedAndroidId = null;

    public static Boolean isRooted = null;
    public static Boolean hasSensors = null;
    public static Boolean isVirtualDevice = null;
    public static Boolean appOpsAllowed = null;
    public static long installTime = 0;
    public static String cpuAbis = null;

    static {
        TAG = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        altDigestAlgorithm = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        digestAlgorithm = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{});
        secondAltDigestAlgorithm = StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-8, 117});
        signatureCache = new HashMap<>();
    }

    public static String getCpuAbis() {
        if (cpuAbis == null) {
            String[] abis = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            StringBuilder sb = new StringBuilder();
            for (String abi : abis) {
                sb.append(abi);
                sb.append(',');
            }
            cpuAbis = sb.toString();
        }
        return cpuAbis;
    }

    public static long getInstallTime(Context context) {
        if (context == null) {
            return 0L;
        }
        try {
            if (installTime > 0) {
                return installTime;
            }
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return 0L;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_GIDS);
            if (packageInfo == null) {
                return 0L;
            }
            installTime = packageInfo.firstInstallTime;
            return packageInfo.firstInstallTime;
        } catch (Exception unused) {
            return 0L;
        }
    }

    public static boolean hasSuspiciousNetworkInterface() {
        ArrayList interfaceNames = new ArrayList();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) {
                    interfaceNames.add(networkInterface.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (interfaceNames.contains(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}))) {
            return true;
        }
        return interfaceNames.contains(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
    }

    public static boolean isRootDetected() {
        if (isRooted == null) {
            isRooted = Boolean.valueOf(HookChecker.isHooked());
        }
        return isRooted.booleanValue();
    }

    public static boolean isRootDetectedNative() {
        return RootChecker.isRooted();
    }

    public static boolean isAppOpsAllowed(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return false;
        }
        if (!checkAppOpsPermission(context)) {
            if (appOpsAllowed == null) {
                appOpsAllowed = false;
            }
            if (!appOpsAllowed.booleanValue()) {
                return false;
            }
        }
        return true;
    }

    public static String getSignatureHash(Context context) {
        ArrayList<String> hashes;
        String algorithm = digestAlgorithm;
        if (algorithm == null) {
            return "";
        }
        String packageName = context.getPackageName();
        if (packageName == null) {
            return "";
        }
        if (signatureCache.get(algorithm) != null) {
            hashes = signatureCache.get(algorithm);
        } else {
            ArrayList<String> newHashes = new ArrayList<>();
            Signature[] signatures = null;
            try {
                signatures = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES).signatures;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                int length = signatures.length;
                int i = 0;
                while (i < length) {
                    Signature signature = signatures[i];
                    String hash = StringCipher.Decryptor.decrypt(new byte[0], new byte[]{-67, 102});
                    if (altDigestAlgorithm.equals(algorithm)) {
                        hash = computeSignatureDigest(signature, altDigestAlgorithm);
                    } else {
                        if (digestAlgorithm.equals(algorithm)) {
                            hash = computeSignatureDigest(signature, digestAlgorithm);
                        } else {
                            if (secondAltDigestAlgorithm.equals(algorithm)) {
                                hash = computeSignatureDigest(signature, secondAltDigestAlgorithm);
                            }
                        }
                    }
                    newHashes.add(hash);
                    i++;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            signatureCache.put(algorithm, newHashes);
            hashes = newHashes;
        }
        return (hashes == null || hashes.size() == 0) ? "" : hashes.get(0);
    }

    public static String computeSignatureDigest(Signature signature, String algorithm) {
        byte[] byteArray = signature.toByteArray();
        String fallback = StringCipher.Decryptor.decrypt(new byte[0], new byte[0]);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(algorithm);
            if (messageDigest != null) {
                byte[] digest = messageDigest.digest(byteArray);
                StringBuilder sb = new StringBuilder();
                // Each byte as two upper-case hex digits followed by a separator
                for (byte b : digest) {
                    String upperCase = Integer.toHexString((b & 255) | 256).substring(1, 3).toUpperCase();
                    upperCase = upperCase + StringCipher.Decryptor.decrypt(new byte[]{7}, new byte[]{61, 25});
                    sb.append(upperCase);
                }
                // Drop the trailing separator
                return sb.substring(0, sb.length() - 1);
            }
            return fallback;
        } catch (Exception e) {
            e.printStackTrace();
            return fallback;
        }
    }

    public static boolean checkAppOpsPermission(Context context) {
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}));
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                ContentResolver contentResolver = context.getContentResolver();
                if (!Settings.Secure.getString(contentResolver, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{118, 15})).equals(StringCipher.Decryptor.decrypt(new byte[]{-85}, new byte[]{-101, 54}))) {
                    return true;
                }
            } else {
                if (appOpsManager.checkOp(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{53, -101}), android.os.Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED) {
                    return true;
                }
            }
            return false;
        } catch (Exception | Error unused) {
            return false;
        }
    }

    public static boolean isDebuggable(Context context) {
        ContentResolver contentResolver = context.getContentResolver();
        if (Settings.Secure.getInt(contentResolver, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-124, -13}), 0) > 0) {
            return true;
        }
        if ((context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
            return true;
        }
        return FileProbe.isEnabled() || Debug.isDebuggerConnected() || FileProbe.hasMatchingEntry();
    }

    public static boolean isProxyEnabled(Context context) {
        String host;
        int port;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            String hostProperty = System.getProperty(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            String portProperty = System.getProperty(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            if (portProperty == null) {
                portProperty = StringCipher.Decryptor.decrypt(new byte[]{-11, 8}, new byte[]{-40, 57});
            }
            port = Integer.parseInt(portProperty);
            host = hostProperty;
        } else {
            host = Proxy.getHost(context);
            port = Proxy.getPort(context);
        }
        return !TextUtils.isEmpty(host) && port != -1;
    }

    public static boolean hasSensors(Context context) {
        boolean found = false;
        if (hasSensors == null) {
            List<Sensor> sensorList = ((SensorManager) context.getSystemService(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]))).getSensorList(Sensor.TYPE_LIGHT);
            if (sensorList != null && sensorList.size() > 0) {
                found = true;
            }
            hasSensors = found;
            return found;
        }
        return hasSensors.booleanValue();
    }

    public static boolean isVirtualDevice(Context context) {
        if (isVirtualDevice == null) {
            isVirtualDevice = Boolean.valueOf(SimulatorChecker.isSimulator(context));
        }
        return isVirtualDevice.booleanValue();
    }

    public static boolean isVirtualEnvironment(Context context) {
        boolean result;
        // The result is cached on the checker class
        synchronized (VirtualEnvChecker.class) {
            if (VirtualEnvChecker.cachedResult == null) {
                VirtualEnvChecker.cachedResult = VirtualEnvChecker.checkAppContext(context)
                        || VirtualEnvChecker.checkEnvironment(context) || VirtualEnvChecker.checkSystem();
            }
            result = VirtualEnvChecker.cachedResult.booleanValue();
        }
        return result;
    }

    public static String getBluetoothName(Context context) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return ActivityCompat.checkSelfPermission(context, StringCipher.Decryptor.decrypt(new byte[0], new byte[0])) == PackageManager.PERMISSION_GRANTED && adapter != null ? adapter.getName() : StringCipher.Decryptor.decrypt(new byte[]{30, 80}, new byte[]{51, 98});
    }

    public static String getNetworkOperatorInfo(Context context) {
        if (networkOperator == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            networkOperator = telephonyManager.getNetworkOperator() + telephonyManager.getNetworkOperatorName();
        }
        return networkOperator;
    }

    public static int getSimCount(Context context) {
        if (ContextCompat.checkSelfPermission(context, StringCipher.Decryptor.decrypt(new byte[0], new byte[0])) == PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                return SubscriptionManager.from(context).getActiveSubscriptionInfoCount();
            }
            return -3;
        }
        return -2;
    }

    public static JSONArray getConfigArray(Context context) {
        String stored = PrefsHelper.getInstance().getString(context, StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-116, 107}));
        JSONArray array = new JSONArray();
        if (TextUtils.isEmpty(stored)) {
            return null;
        }
        String[] parts = stored.split(StringCipher.Decryptor.decrypt(new byte[]{-115}, new byte[]{-74, 91}));
        if (parts != null) {
            for (String part : parts) {
                array.put(part);
            }
        }
        return array;
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }
}
