// Stand-in for the aigestudio downloader library, which can't be had here: downloads a URL over HTTP on a
// background thread into a directory, reporting to the listener on the main thread.
package cn.aigestudio.downloader.bizs;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import cn.aigestudio.downloader.interfaces.IDListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Downloads each URL as one stream on one of three pooled threads, and posts every listener
 * callback to the main looper. Tasks are keyed by URL in a map that is locked on itself.
 * getInstance ignores its Context. A stopped download stays in the map so that dlCancel can still
 * delete its file. Starting that URL again rewrites the file from byte zero, whereas the library
 * resumes from recorded progress.
 */
public final class DLManager {
    private static DLManager sManager;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Map<String, Task> tasks = new HashMap<String, Task>();

    private DLManager() {
    }

    public static synchronized DLManager getInstance(Context context) {
        if (sManager == null) {
            sManager = new DLManager();
        }
        return sManager;
    }

    /**
     * Starts downloading url into dirPath/fileName (the last path segment of the url when fileName
     * is empty). A url that is already downloading is left alone; a stopped or failed one starts over.
     */
    public void dlStart(String url, String dirPath, String fileName, List<DLHeader> headers, IDListener listener) {
        if (TextUtils.isEmpty(fileName)) {
            String path = lastSegment(url);
            fileName = TextUtils.isEmpty(path) ? String.valueOf(url.hashCode()) : path;
        }
        Task task;
        synchronized (tasks) {
            Task old = tasks.get(url);
            if (old != null && old.running) {
                return;
            }
            task = new Task(url, new File(dirPath, fileName), headers, listener);
            task.running = true;
            tasks.put(url, task);
        }
        pool.execute(task);
    }

    /** Stops a running download; its listener gets onStop with the bytes written so far. */
    public void dlStop(String url) {
        synchronized (tasks) {
            Task task = tasks.get(url);
            if (task != null) {
                task.stopped = true;
            }
        }
    }

    /** Stops the download if it runs and deletes its file. */
    public void dlCancel(String url) {
        Task task;
        synchronized (tasks) {
            task = tasks.remove(url);
            if (task == null) {
                return;
            }
            task.cancelled = true;
            if (task.running) {
                return;
            }
        }
        task.file.delete();
    }

    private static String lastSegment(String url) {
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private final class Task implements Runnable {
        final String url;
        final File file;
        final List<DLHeader> headers;
        final IDListener listener;
        volatile boolean running;
        volatile boolean stopped;
        volatile boolean cancelled;

        Task(String url, File file, List<DLHeader> headers, IDListener listener) {
            this.url = url;
            this.file = file;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        public void run() {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onPrepare();
                }
            });
            HttpURLConnection conn = null;
            int written = 0;
            try {
                conn = (HttpURLConnection) new URL(url).openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(20000);
                if (headers != null) {
                    for (DLHeader header : headers) {
                        conn.setRequestProperty(header.key, header.value);
                    }
                }
                final int code = conn.getResponseCode();
                if (code < 200 || code >= 300) {
                    finishWithError(code, "HTTP " + code + " " + conn.getResponseMessage());
                    return;
                }
                final int length = conn.getContentLength();
                final String realUrl = conn.getURL().toString();
                File dir = file.getParentFile();
                if (dir != null && !dir.exists()) {
                    dir.mkdirs();
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStart(file.getName(), realUrl, length);
                    }
                });
                InputStream in = conn.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (!stopped && !cancelled && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                        written += n;
                        final int progress = written;
                        post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onProgress(progress);
                            }
                        });
                    }
                } finally {
                    out.close();
                    in.close();
                }
            } catch (IOException e) {
                finishWithError(-1, e.toString());
                return;
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
            synchronized (tasks) {
                running = false;
                if (!stopped && !cancelled) {
                    tasks.remove(url);
                }
            }
            if (cancelled) {
                file.delete();
            } else if (stopped) {
                final int progress = written;
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onStop(progress);
                    }
                });
            } else {
                post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFinish(file);
                    }
                });
            }
        }

        private void finishWithError(final int status, final String error) {
            synchronized (tasks) {
                running = false;
            }
            if (cancelled) {
                file.delete();
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onError(status, error);
                }
            });
        }

        private void post(Runnable r) {
            mainHandler.post(r);
        }
    }
}
