/*
 * Reads the advertising id by binding to another app's service and calling it through AdIdService.
 * getAdIdInfo refuses to run on the main thread and checks that the package is installed and that
 * an intent service resolves. It then binds, and the ServiceConnection callback hands the IBinder
 * to the calling thread through a one-slot queue. The caller waits up to five seconds, makes two
 * binder calls and unbinds. It returns an AdIdInfo only when the id is non-empty.
 */
package com.tornerel.tax.adid.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.adid.AdIdInfo;
import com.tornerel.tax.adid.AdIdProvider;
import com.tornerel.tax.log.LogUtil;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class ServiceAdIdProvider extends AdIdProvider {
    /**
     * With capacity one, offer in onServiceConnected drops a second binder instead of blocking the
     * callback while the first is still unread.
     */
    public final LinkedBlockingQueue<IBinder> binderQueue = new LinkedBlockingQueue<>(1);

    public ServiceAdIdProvider(Context context) {
        super(context);
    }

    @Override
    public AdIdInfo getAdIdInfo() {
        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                StringCipher.decrypt(new byte[]{}, new byte[]{}));
        // The blocking poll below would stall the main thread. Connection callbacks are also
        // delivered on the main thread, so the wait could never be satisfied there.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }

        if (!isServiceAvailable()) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }

        try {
            context.getPackageManager().getPackageInfo(StringCipher.decrypt(new byte[]{}, new byte[]{}), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ServiceConnection serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{1,8}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{-126, 26}));
                try {
                    binderQueue.offer(service);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{-20, 71}),
                        StringCipher.decrypt(new byte[]{}, new byte[]{-46, 69}));
            }
        };

        String adId = null;
        // If getAdId succeeds but isAdTrackingLimited throws, the catch below leaves this at
        // false, and the non-empty id is still returned with it.
        boolean adTrackingLimited = false;
        boolean isBinding = false;
        try {
            Intent intent = new Intent(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            intent.setPackage(StringCipher.decrypt(new byte[]{}, new byte[]{}));
            // BIND_AUTO_CREATE starts the service if it is not running. A false return means no
            // connection will arrive, so the poll is skipped.
            isBinding = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + isBinding);

            // Any missing step falls through so the service is still unbound below.
            if (isBinding) {
                // Blocks up to five seconds for onServiceConnected; on a timeout this is null and
                // adId stays null.
                IBinder binder = binderQueue.poll(5, TimeUnit.SECONDS);
                if (binder != null) {
                    // A binder from another process is wrapped in IdServiceProxy, so the two calls
                    // below are blocking IPC transactions.
                    AdIdService idService = AdIdService.IdServiceStub.asInterface(binder);
                    if (idService != null) {
                        adId = idService.getAdId();
                        adTrackingLimited = idService.isAdTrackingLimited();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}) + e);
        }

        // Unbound even when binding failed, as the platform asks.
        try {
            // Exceptions are swallowed here, for instance the IllegalArgumentException thrown when
            // the connection was never registered.
            context.unbindService(serviceConnection);
        } catch (Exception e) {
        }

        // TextUtils.isEmpty treats null and empty alike, so a service that answers with an empty
        // id also yields null.
        if (!TextUtils.isEmpty(adId)) {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{})
                            + adId + StringCipher.decrypt(new byte[]{}, new byte[]{}) + adTrackingLimited);
            return new AdIdInfo(adId, adTrackingLimited);
        } else {
            LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{}),
                    StringCipher.decrypt(new byte[]{}, new byte[]{}));
            return null;
        }
    }

    /**
     * Both checks must pass. getPackageInfo throws NameNotFoundException for a missing package,
     * which is caught below and gives false. queryIntentServices must also find at least one
     * matching service.
     */
    public boolean isServiceAvailable() {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getPackageInfo(StringCipher.decrypt(new byte[]{}, new byte[]{-45, -120}), 0);
            Intent intent = new Intent(StringCipher.decrypt(new byte[]{}, new byte[]{25, 28}));
            intent.setPackage(StringCipher.decrypt(new byte[]{}, new byte[]{-29, 29}));
            List<ResolveInfo> resolveInfoList = packageManager.queryIntentServices(intent, 0);
            return resolveInfoList != null && resolveInfoList.size() > 0;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }
}
