// Stand-in for PRDownloader, which no registry serves: bytes received so far.
package com.downloader;

public interface OnProgressListener {
    void onProgress(Progress progress);
}
