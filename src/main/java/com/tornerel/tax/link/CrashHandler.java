/*
 * Turns an uncaught exception into a JSON report and hands it to AdServiceHub's crash reporter. It
 * then passes the exception on to the default handler that was installed when this object was
 * constructed. That chaining depends on the constructor having captured the earlier handler.
 */
package com.tornerel.tax.link;

import com.tornerel.tax.core.AdServiceHub;
import com.tornerel.tax.crypto.StringCipher;
import com.tornerel.tax.log.LogUtil;

import org.json.JSONObject;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    public static CrashHandler instance;

    public Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Keeping the earlier handler here is what lets uncaughtException chain to it.
     */
    public CrashHandler() {
        // 获取系统默认的UncaughtException处理器
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        LogUtil.d(StringCipher.decrypt(new byte[]{}, new byte[]{50, 76}), StringCipher.decrypt(new byte[]{}, new byte[]{-33, 63}));
        if (e != null) {
            String message = e.getMessage();
            // The summary starts with the thread name, a separator and the message. One entry per
            // stack frame is then appended. When a cause exists, only the cause's frames are
            // listed and the outer exception's frames are left out.
            String errSummary = t.getName() + StringCipher.decrypt(new byte[]{}, new byte[]{-80, -11}) + message;
            Throwable cause = e.getCause();
            if (cause != null) {
                StackTraceElement[] stackTrace = cause.getStackTrace();
                for (StackTraceElement stackTraceElement : stackTrace) {
                    errSummary = errSummary + StringCipher.decrypt(new byte[]{}, new byte[]{}) + stackTraceElement.toString();
                }
            } else {
                for (StackTraceElement stackTraceElement : e.getStackTrace()) {
                    errSummary = errSummary + StringCipher.decrypt(new byte[]{}, new byte[]{}) + stackTraceElement.toString();
                }
            }
            JSONObject crashJson = new JSONObject();
            try {
                crashJson.put(StringCipher.decrypt(new byte[]{}, new byte[]{92, -20}), StringCipher.decrypt(new byte[]{}, new byte[]{-12, 18}));
                crashJson.put(StringCipher.decrypt(new byte[]{}, new byte[]{9, -69}), errSummary);
                crashJson.put(StringCipher.decrypt(new byte[]{}, new byte[]{61, -119}), System.currentTimeMillis());

                // Any failure while building or delivering the report is swallowed, so the
                // hand-off to the earlier handler below still runs.
                AdServiceHub.getInstance().crashReporter.deliverCrash(crashJson);
            } catch (Exception e1) {
            }
        }
        // 将异常交出，让系统继续处理
        if (null != defaultHandler) {
            // Without this call, the handler installed before this one never sees the crash.
            defaultHandler.uncaughtException(t, e);
        }
    }
}
