// Stand-in for PRDownloader, which no registry serves: a real HTTP download into a file on a
// background thread, with its callbacks on the main thread.
package com.downloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class PRDownloader {
    private static final ExecutorService executor = Executors.newCachedThreadPool();
    private static final AtomicInteger ids = new AtomicInteger();
    private static PRDownloaderConfig config = PRDownloaderConfig.newBuilder().build();

    public static void initialize(Context context, PRDownloaderConfig downloaderConfig) {
        // The context is ignored; only the config's connect and read timeouts are used.
        config = downloaderConfig;
    }

    public static DownloadRequest.Builder download(String url, String dirPath, String fileName) {
        return new DownloadRequest.Builder(url, dirPath, fileName);
    }

    public static class DownloadRequest {
        private final Handler main = new Handler(Looper.getMainLooper());
        private final String url;
        private final File file;
        private OnProgressListener progressListener;

        private DownloadRequest(Builder builder) {
            url = builder.url;
            file = new File(builder.dirPath, builder.fileName);
        }

        public DownloadRequest setOnProgressListener(OnProgressListener listener) {
            progressListener = listener;
            return this;
        }

        public int start(final OnDownloadListener listener) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        fetch();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onDownloadComplete();
                            }
                        });
                    } catch (final Exception e) {
                        // A failed download deletes its partial file, so there is no resuming as
                        // in the library.
                        file.delete();
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.onError(new Error(e.toString()));
                            }
                        });
                    }
                }
            });
            // Ids are a counter starting at 1, not made from the url, folder and file name as the
            // library's are, so the same download started twice gets two ids.
            return ids.incrementAndGet();
        }

        private void fetch() throws Exception {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(config.connectTimeout);
            connection.setReadTimeout(config.readTimeout);
            try {
                int code = connection.getResponseCode();
                if (code / 100 != 2) {
                    throw new java.io.IOException("HTTP " + code + " for " + url);
                }
                final long total = connection.getContentLengthLong();
                file.getParentFile().mkdirs();
                try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                    byte[] buffer = new byte[8192];
                    long done = 0;
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                        done += n;
                        final Progress progress = new Progress(done, total);
                        final OnProgressListener target = progressListener;
                        if (target != null) {
                            main.post(new Runnable() {
                                @Override
                                public void run() {
                                    target.onProgress(progress);
                                }
                            });
                        }
                    }
                }
            } finally {
                connection.disconnect();
            }
        }

        public static class Builder {
            private final String url;
            private final String dirPath;
            private final String fileName;

            Builder(String url, String dirPath, String fileName) {
                this.url = url;
                this.dirPath = dirPath;
                this.fileName = fileName;
            }

            public DownloadRequest build() {
                return new DownloadRequest(this);
            }
        }
    }
}
