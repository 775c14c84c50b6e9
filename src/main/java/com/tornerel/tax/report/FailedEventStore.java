/*
 * Keeps report requests that could not be delivered as one text file each, in a folder under the
 * app's private files directory, and sends them again later. Callbacks pass the event's JSON text
 * to saveEvent, which writes the file on the shared network executor. scheduleRetry then creates a
 * one-shot scheduler that runs RetryTask one second later. RetryTask reads every file with a fixed
 * name prefix and replays each one as a GET or a POST, chosen by a method field in the stored
 * JSON. On a 2xx or 3xx answer it queues a ResendTask for that event. The running flag,
 * lastRunTime and retryExecutor are shared by scheduleRetry and RetryTask, and together they
 * decide whether a new pass may start.
 */
package com.tornerel.tax.report;

import android.content.Context;
import android.text.TextUtils;

import com.tornerel.tax.StringCipher;
import com.tornerel.tax.api.TorneRelAds;
import com.tornerel.tax.link.FileUtils;
import com.tornerel.tax.link.NavigationUtils;
import com.tornerel.tax.j.task.ThreadPools;
import com.tornerel.tax.log.LogUtil;
import com.tornerel.tax.net.HttpHelper;

import java.io.File;
import java.io.FilenameFilter;
import java.net.HttpURLConnection;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class FailedEventStore {
    /**
     * The one shared store, created on the first call to getInstance.
     */
    public static FailedEventStore instance;
    /**
     * True while a RetryTask pass is working. Both scheduleRetry and RetryTask check it before
     * starting.
     */
    public boolean running;
    /**
     * Time in milliseconds when RetryTask last began a pass. scheduleRetry waits until at least
     * 15000 ms have passed since then.
     */
    public long lastRunTime;
    /**
     * Non-null from the moment scheduleRetry creates it until the pass's finally block shuts it
     * down, so it also marks a pass as pending or running.
     */
    public ScheduledExecutorService retryExecutor;
    public final String cacheDirName;
    public final String eventPrefix;
    public Context context;
    public File cacheDir;
    /**
     * Runs the file writes and the ResendTasks queued after a successful replay.
     */
    public ExecutorService ioExecutor;

    public FailedEventStore(Context context) {
        StringCipher.decode(new byte[]{}, new byte[]{});
        this.cacheDirName = StringCipher.decode(new byte[]{}, new byte[]{});
        this.eventPrefix = StringCipher.decode(new byte[]{}, new byte[]{});
        this.context = context;
        // getCacheDirPath reads context and cacheDirName, so both must be assigned before this
        // line.
        this.cacheDir = new File(this.getCacheDirPath());
        if (!this.cacheDir.exists()) {
            this.cacheDir.mkdirs();
        }
        this.ioExecutor = ThreadPools.getNetworkExecutor();
    }

    /**
     * Uses double-checked locking. Only the first call's context is kept; later arguments are
     * ignored. The application context is stored so the singleton does not hold on to an activity,
     * and a null context falls back to the library-wide one.
     */
    public static FailedEventStore getInstance(Context context) {
        if (instance == null) {
            synchronized (FailedEventStore.class) {
                if (instance == null) {
                    instance = new FailedEventStore(context != null ? context.getApplicationContext() : TorneRelAds.getContext());
                }
            }
        }
        return instance;
    }

    /**
     * Gives the files directory joined with cacheDirName, for example "<filesDir>/<cacheDirName>".
     */
    public final String getCacheDirPath() {
        return this.context.getFilesDir().getAbsolutePath() + File.separator + this.cacheDirName;
    }

    /**
     * Null or empty content is ignored. The write runs asynchronously, so the caller never waits
     * on disk I/O, and any failure is only printed.
     */
    public void saveEvent(final String content) {
        if (!TextUtils.isEmpty(content)) {
            this.ioExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        String fileName = buildFileName(content);
                        LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-108, 2}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{94, 50}) + fileName);
                        FileUtils.writeStringToFile(content, FailedEventStore.this.cacheDir, fileName, false);
                    } catch (Exception | Error e) {
                        e.printStackTrace();
                    }

                }
            });
        }

    }

    /**
     * Builds the name as prefix + content hash + separator + current milliseconds. A hash of -42
     * saved at time 1000 gives the prefix, then "-42", the separator and "1000". The hash can be
     * negative, so a minus sign may appear.
     */
    public String buildFileName(String content) {
        return this.eventPrefix + content.hashCode() + StringCipher.Decryptor.decrypt(new byte[]{'&'}, new byte[]{}) + System.currentTimeMillis();
    }

    public void scheduleRetry() {
        // At most one retry pass at a time, and no more often than every 15 seconds
        if (!this.running && System.currentTimeMillis() - this.lastRunTime >= 15000L && this.retryExecutor == null) {
            // RetryTask's finally block shuts this scheduler down and clears the field, so each
            // pass gets a new one.
            this.retryExecutor = Executors.newSingleThreadScheduledExecutor();
            this.retryExecutor.schedule(new RetryTask(this.context), 1L, TimeUnit.SECONDS);
        }

    }

    /**
     * Reads every file in the cache folder whose name starts with the fixed prefix. Files whose
     * text is empty are left out. The list follows listFiles order, which is not sorted.
     */
    public List<CachedEvent> loadCachedEvents() {
        File[] files = this.cacheDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-125, -70}));
            }
        });
        ArrayList<CachedEvent> result = new ArrayList<>();

        for (File file : files) {
            String content = FileUtils.readText(file);
            if (!TextUtils.isEmpty(content)) {
                CachedEvent cachedEvent = new CachedEvent();
                cachedEvent.fileName = file.getName();
                cachedEvent.content = content;
                result.add(cachedEvent);
            }
        }

        return result;
    }

    /**
     * Holds the context only weakly, so a pending task does not keep it alive. As an inner class
     * it updates the outer store's shared fields.
     */
    public class RetryTask implements Runnable {
        public WeakReference<Context> contextRef;

        public RetryTask(Context context) {
            this.contextRef = new WeakReference<>(context);
        }

        @Override
        public void run() {
            // Second guard, for a task that starts while another pass is still marked as running.
            if (FailedEventStore.this.running) {
                return;
            }
            // Recorded before any early return, so the 15-second spacing counts from each attempt,
            // even one that finds no context or no network.
            FailedEventStore.this.lastRunTime = System.currentTimeMillis();
            try {
                if (this.contextRef == null) {
                    return;
                }

                final Context context = this.contextRef.get();
                if (context == null) {
                    return;
                }

                // Set only after a live context is found. The finally block clears it on every
                // exit from the try, including the early returns.
                FailedEventStore.this.running = true;
                // With no network the pass ends and the files stay on disk until a later
                // scheduleRetry.
                if (!NavigationUtils.isNetworkConnected(context)) {
                    LogUtil.iv(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
                    return;
                }

                // Goes through getInstance, which returns the same singleton as the outer
                // instance.
                List<CachedEvent> events = FailedEventStore.getInstance(context).loadCachedEvents();
                if (events.isEmpty()) {
                    LogUtil.iv(StringCipher.decode(new byte[]{}, new byte[]{}), StringCipher.decode(new byte[]{}, new byte[]{}));
                    return;
                }

                for (final CachedEvent event : events) {
                    // Skips entries that lack content or a file name. The same checks protect the
                    // logging and parsing below.
                    if (event != null && !TextUtils.isEmpty(event.content) && !TextUtils.isEmpty(event.fileName)) {
                        LogUtil.iv(StringCipher.decode(new byte[]{}, new byte[]{}), event.content + StringCipher.decode(new byte[]{}, new byte[]{}) + event.fileName);
                        JSONObject jo;
                        try {
                            jo = new JSONObject(event.content);
                        } catch (JSONException e) {
                            // One unreadable file does not stop the others from being resent.
                            e.printStackTrace();
                            continue;
                        }
                        // The URL, method, timestamp and extra value saved with the event are read
                        // back to rebuild the request.
                        final String url = jo.optString(StringCipher.decode(new byte[]{}, new byte[]{}));
                        String method = jo.optString(StringCipher.decode(new byte[]{}, new byte[]{}));
                        final long timestamp = jo.optLong(StringCipher.decode(new byte[]{}, new byte[]{}));
                        final String extra = jo.optString(StringCipher.decode(new byte[]{}, new byte[]{}));
                        // Two keys are removed here, so the POST body sent below is the stored
                        // JSON without them.
                        jo.remove(StringCipher.decode(new byte[]{}, new byte[]{}));
                        jo.remove(StringCipher.decode(new byte[]{}, new byte[]{}));
                        // The method string is compared with two fixed values. Any other value
                        // means no request is made, and the file stays where it is.
                        if (StringCipher.decode(new byte[]{}, new byte[]{}).equals(method)) {
                            HttpHelper.get(url, 2, null, new HttpHelper.ResultListener() {
                                @Override
                                public void onResult(int status, String responseJson, String e) {
                                    LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-18, 15}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + status + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{108, 118}) + responseJson + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + event.content);
                                    // Only statuses 200 to 399 count as delivered. Any other
                                    // status leaves the event on disk for a later pass.
                                    if (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_BAD_REQUEST) {
                                        FailedEventStore store = FailedEventStore.getInstance(context);
                                        store.ioExecutor.execute(new ResendTask(store, event));
                                    }

                                    (new RequestReporter()).reportRequest(url, status, responseJson, e, timestamp, extra);
                                }
                            });
                        } else if (StringCipher.decode(new byte[]{}, new byte[]{}).equals(method)) {
                            // Unlike the GET branch, this listener does not pass the result to
                            // RequestReporter.
                            HttpHelper.post(url, 2, null, jo.toString(), new HttpHelper.ResultListener() {
                                @Override
                                public void onResult(int status, String responseJson, String e) {
                                    LogUtil.iv(StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{-124, -55}), StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + status + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + responseJson + StringCipher.Decryptor.decrypt(new byte[]{}, new byte[]{}) + event.content);
                                    if (status >= HttpURLConnection.HTTP_OK && status < HttpURLConnection.HTTP_BAD_REQUEST) {
                                        FailedEventStore store = FailedEventStore.getInstance(context);
                                        store.ioExecutor.execute(new ResendTask(store, event));
                                    }

                                }
                            });
                        }
                    }
                }
            } catch (Exception | Error e) {
                // Errors are caught as well as exceptions, so nothing escapes the scheduler
                // thread.
                e.printStackTrace();
            } finally {
                // Resets the shared state however the pass ended, so the next scheduleRetry call
                // may start a new pass.
                FailedEventStore.this.running = false;
                FailedEventStore.this.retryExecutor.shutdown();
                FailedEventStore.this.retryExecutor = null;
            }

        }
    }

    /**
     * Pairs a cached file's name with its text, so the file can still be identified after its
     * content is parsed.
     */
    public static class CachedEvent {
        public String fileName;
        public String content;
    }
}
