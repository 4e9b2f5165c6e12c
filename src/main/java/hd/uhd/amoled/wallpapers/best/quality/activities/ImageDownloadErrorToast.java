/*
 * Posted to the main looper by ImageDownloadListener once the last retry fails, it shows a short
 * download-error toast in that listener's activity.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.widget.Toast;

class ImageDownloadErrorToast implements Runnable {
    private final ImageDownloadListener downloadListener;

    ImageDownloadErrorToast(ImageDownloadListener imageDownloadListener) {
        downloadListener = imageDownloadListener;
    }
    @Override
    public void run() {
        Toast.makeText(downloadListener.displayActivity,"Error Downloading Image! Report to Developer!",Toast.LENGTH_SHORT).show();
    }
}
