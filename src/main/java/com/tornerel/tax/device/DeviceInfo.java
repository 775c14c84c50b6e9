package com.tornerel.tax.device;

import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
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
    public static final String fallbackAlgorithm;

    /* Digest algorithm used for the signature hash */
    public static final String digestAlgorithm;
    public static final String altDigestAlgorithm;
    public static final String secondAltDigestAlgorithm;
    public static HashMap<String, ArrayList<String>> signatureCache;
    public static String networkOperator = null;
    public static String cachedDeviceModel = null;

    public static Boolean isRooted = null;
    public static Boolean hasSensors = null;
    public static Boolean isVirtualDevice = null;
    public static Boolean appOpsAllowed = null;
    public static long installTime = 0;
    public static String cpuAbis = null;

    static {
        byte[] bArr = {};
        byte[] bArr2 = {};
        fallbackAlgorithm = StringCipher.Decryptor.decrypt(bArr, bArr2);
        byte[] bArr3 = {};
        byte[] bArr4 = {};
        altDigestAlgorithm = StringCipher.Decryptor.decrypt(bArr3, bArr4);
        byte[] bArr5 = {};
        byte[] bArr6 = {};
        digestAlgorithm = StringCipher.Decryptor.decrypt(bArr5, bArr6);
        byte[] bArr7 = {};
        byte[] bArr8 = {-8, 117};
        secondAltDigestAlgorithm = StringCipher.Decryptor.decrypt(bArr7, bArr8);
        signatureCache = new HashMap<>();
    }

    public static String getCpuAbis() {
        if (cpuAbis == null) {
            String[] strArr = Build.VERSION.SDK_INT >= 21 ? Build.SUPPORTED_ABIS : new String[]{Build.CPU_ABI, Build.CPU_ABI2};
            StringBuilder sb = new StringBuilder();
            for (String str : strArr) {
                sb.append(str);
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
            long j = installTime;
            if (j > 0) {
                return j;
            }
            String packageName = context.getPackageName();
            PackageManager packageManager = context.getPackageManager();
            if (packageManager == null) {
                return 0L;
            }
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 256);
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
        ArrayList arrayList = new ArrayList();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (networkInterface.isUp()) {
                    arrayList.add(networkInterface.getName());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bArr = {};
        byte[] bArr2 = {};
        if (arrayList.contains(StringCipher.Decryptor.decrypt(bArr, bArr2))) {
            return true;
        }
        byte[] bArr3 = {};
        byte[] bArr4 = {};
        return arrayList.contains(StringCipher.Decryptor.decrypt(bArr3, bArr4));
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
        if (Build.VERSION.SDK_INT < 19) {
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
        ArrayList<String> arrayList;
        String str = digestAlgorithm;
        if (str == null) {
            return "";
        }
        String packageName = context.getPackageName();
        if (packageName == null) {
            return "";
        }
        if (signatureCache.get(str) != null) {
            arrayList = signatureCache.get(str);
        } else {
            ArrayList<String> arrayList2 = new ArrayList<>();
            Signature[] signatureArr = null;
            try {
                signatureArr = context.getPackageManager().getPackageInfo(packageName, 64).signatures;
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                int length = signatureArr.length;
                int i = 0;
                while (i < length) {
                    Signature signature = signatureArr[i];
                    byte[] bArr = new byte[0];
                    byte[] bArr2 = {-67, 102};
                    String decrypt = StringCipher.Decryptor.decrypt(bArr, bArr2);
                    if (altDigestAlgorithm.equals(str)) {
                        decrypt = computeSignatureDigest(signature, altDigestAlgorithm);
                    } else {
                        String str2 = digestAlgorithm;
                        if (str2.equals(str)) {
                            decrypt = computeSignatureDigest(signature, str2);
                        } else {
                            String str3 = secondAltDigestAlgorithm;
                            if (str3.equals(str)) {
                                decrypt = computeSignatureDigest(signature, str3);
                            }
                        }
                    }
                    arrayList2.add(decrypt);
                    i++;
                }
            } catch (Exception e2) {
                e2.printStackTrace();
            }
            signatureCache.put(str, arrayList2);
            arrayList = arrayList2;
        }
        return (arrayList == null || arrayList.size() == 0) ? "" : arrayList.get(0);
    }

    public static String computeSignatureDigest(Signature signature, String str) {
        byte[] byteArray = signature.toByteArray();
        byte[] bArr = new byte[0];
        String decrypt = StringCipher.Decryptor.decrypt(bArr, new byte[0]);
        try {
            MessageDigest messageDigest = MessageDigest.getInstance(str);
            if (messageDigest != null) {
                byte[] digest = messageDigest.digest(byteArray);
                StringBuilder sb = new StringBuilder();
                // Each byte as two upper-case hex digits followed by a separator
                for (byte b : digest) {
                    String upperCase = Integer.toHexString((b & 255) | 256).substring(1, 3).toUpperCase();
                    byte[] bArr2 = {7};
                    byte[] bArr3 = {61, 25};
                    upperCase = upperCase + StringCipher.Decryptor.decrypt(bArr2, bArr3);
                    sb.append(upperCase);
                }
                // Drop the trailing separator
                return sb.substring(0, sb.length() - 1).toString();
            }
            return decrypt;
        } catch (Exception e) {
            e.printStackTrace();
            return decrypt;
        }
    }

    public static boolean checkAppOpsPermission(Context context) {
        byte[] bArr = {};
        byte[] bArr2 = {};
        AppOpsManager appOpsManager = (AppOpsManager) context.getSystemService(StringCipher.Decryptor.decrypt(bArr, bArr2));
        try {
            if (Build.VERSION.SDK_INT < 23) {
                ContentResolver contentResolver = context.getContentResolver();
                byte[] bArr3 = {};
                byte[] bArr4 = {118, 15};
                if (!Settings.Secure.getString(contentResolver, StringCipher.Decryptor.decrypt(bArr3, bArr4)).equals(StringCipher.Decryptor.decrypt(new byte[]{-85}, new byte[]{-101, 54}))) {
                    return true;
                }
            } else {
                byte[] bArr5 = {};
                if (appOpsManager.checkOp(StringCipher.Decryptor.decrypt(bArr5, new byte[]{53, -101}), android.os.Process.myUid(), context.getPackageName()) == 0) {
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
        byte[] bArr = {};
        byte[] bArr2 = {-124, -13};
        if (Settings.Secure.getInt(contentResolver, StringCipher.Decryptor.decrypt(bArr, bArr2), 0) > 0) {
            return true;
        }
        if ((context.getApplicationInfo().flags & 2) != 0) {
            return true;
        }
        return FileProbe.isEnabled() || Debug.isDebuggerConnected() || FileProbe.hasMatchingEntry();
    }

    public static boolean isProxyEnabled(Context context) {
        String str;
        int parseInt;
        if (Build.VERSION.SDK_INT >= 14) {
            String property = System.getProperty(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            String property2 = System.getProperty(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            if (property2 == null) {
                byte[] bArr = {-11, 8};
                byte[] bArr2 = {-40, 57};
                property2 = StringCipher.Decryptor.decrypt(bArr, bArr2);
            }
            parseInt = Integer.parseInt(property2);
            str = property;
        } else {
            str = Proxy.getHost(context);
            parseInt = Proxy.getPort(context);
        }
        return !TextUtils.isEmpty(str) && parseInt != -1;
    }

    public static boolean hasSensors(Context context) {
        Boolean bool = hasSensors;
        boolean z = false;
        if (bool == null) {
            List<Sensor> sensorList = ((SensorManager) context.getSystemService(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]))).getSensorList(5);
            if (sensorList != null && sensorList.size() > 0) {
                z = true;
            }
            Boolean valueOf = Boolean.valueOf(z);
            hasSensors = valueOf;
            return valueOf.booleanValue();
        }
        return bool.booleanValue();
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
        return ActivityCompat.checkSelfPermission(context, StringCipher.Decryptor.decrypt(new byte[0], new byte[0])) == 0 && adapter != null ? adapter.getName() : StringCipher.Decryptor.decrypt(new byte[]{30, 80}, new byte[]{51, 98});
    }

    public static String getNetworkOperatorInfo(Context context) {
        if (networkOperator == null) {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(StringCipher.Decryptor.decrypt(new byte[0], new byte[0]));
            networkOperator = telephonyManager.getNetworkOperator() + telephonyManager.getNetworkOperatorName();
        }
        return networkOperator;
    }

    public static int getSimCount(Context context) {
        if (ContextCompat.checkSelfPermission(context, StringCipher.Decryptor.decrypt(new byte[0], new byte[0])) == 0) {
            if (Build.VERSION.SDK_INT >= 22) {
                return SubscriptionManager.from(context).getActiveSubscriptionInfoCount();
            }
            return -3;
        }
        return -2;
    }

    public static JSONArray getConfigArray(Context context) {
        byte[] bArr = {};
        byte[] bArr2 = {-116, 107};
        String string = PrefsHelper.getInstance().getString(context, StringCipher.Decryptor.decrypt(bArr, bArr2));
        JSONArray jSONArray = new JSONArray();
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        byte[] bArr3 = {-115};
        byte[] bArr4 = {-74, 91};
        String[] split = string.split(StringCipher.Decryptor.decrypt(bArr3, bArr4));
        if (split != null) {
            for (String str : split) {
                jSONArray.put(str);
            }
        }
        return jSONArray;
    }

    public static boolean isPackageInstalled(Context context, String str) {
        try {
            context.getPackageManager().getApplicationInfo(str, 0);
            return true;
        } catch (PackageManager.NameNotFoundException unused) {
            return false;
        }
    }
}
