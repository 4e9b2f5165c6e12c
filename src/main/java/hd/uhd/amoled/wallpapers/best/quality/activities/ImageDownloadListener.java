/*
 * Handles the end of an image download for one option. Success and failure both work only on
 * fields of the shared ImageDisplayActivity: imageId, the download count, downloadUrl,
 * downloadRetryCount and the ad flags. On success the option reaches onImageOptionSelected either
 * right away or from ImageUnityAdsListener after the ad, and on failure downloadImage is called
 * again with a new URL until the retry limit ends in a toast and a permission check.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.downloader.OnDownloadListener;
import com.facebook.ads.CacheFlag;
import com.unity3d.ads.UnityAds;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.utils.PermissionUtils;

/**
 * Download callback for one image option. On success it may show a Unity interstitial before
 * continuing. On error it walks through mirror URLs, keeping the count in the activity's
 * downloadRetryCount field.
 */
class ImageDownloadListener implements OnDownloadListener {
    /**
     * Package-visible so the toast and ad listeners given this object can reach the activity and
     * the option.
     */
    final ImageDisplayActivity displayActivity;
    /**
     * Option key passed to onImageOptionSelected after the download and any ad, and to
     * downloadImage on each retry.
     */
    final String option;

    ImageDownloadListener(ImageDisplayActivity imageDisplayActivity, String option) {
        displayActivity = imageDisplayActivity;
        this.option = option;
    }

    @Override
    public void onDownloadComplete() {
        // A success clears the retry count, so failures on the next download start again from the
        // first mirror.
        displayActivity.downloadRetryCount = 0;

        // When the list exists, the current wallpaper's file name becomes imageId and its download
        // count goes up.
        if (displayActivity.wallpapers != null && displayActivity.wallpapers.size() >= displayActivity.currentPosition) {
            displayActivity.imageId = displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
            displayActivity.incrementDownloadCount(displayActivity.currentPosition);
        }


        // Runs before the interstitial checks, in the same order the save click listeners use.
        displayActivity.checkInterstitialFlag();
        if (displayActivity.interstitialAd != null) {
            // Always false, so the Facebook interstitial is never shown here
            boolean breakThrough = false;

            if (!displayActivity.adShown && breakThrough
                    && displayActivity.canShowInterstitial() && displayActivity.interstitialAd.isAdLoaded() && !displayActivity.interstitialAd.isAdInvalidated()) {
                if (displayActivity.showAd && !displayActivity.isProTimeActive()) {
                    if (!displayActivity.preferences.getBoolean("PROVERSIONPURCHASED", false)) {
                        displayActivity.interstitialAd.buildLoadAdConfig()
                                .withCacheFlags(CacheFlag.ALL)
                                .withAdListener(new ImageInterstitialAdListener(this))
                                .build();

                        displayActivity.interstitialAd.show();
                        return;
                    }
                }
            }
        }
        // The Unity interstitial needs KitKat or later, no ad shown yet, a ready placement, ads
        // enabled, no active pro time and no purchased pro version.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (!displayActivity.adShown && UnityAds.isReady(displayActivity.getString(R.string.unity_interstitial_id))) {
                if (displayActivity.showAd && !displayActivity.isProTimeActive()) {
                    if (!displayActivity.preferences.getBoolean("PROVERSIONPURCHASED", false)) {
                        // Registered before show so finish or show errors reach
                        // ImageUnityAdsListener, which applies the option; the return keeps it
                        // from being applied twice.
                        UnityAds.addListener(new ImageUnityAdsListener(this));
                        UnityAds.show(displayActivity, displayActivity.getString(R.string.unity_interstitial_id));
                        return;
                    }
                }
            }
        }

        // No ad is shown: update the interstitial state, preload the next ad and apply the option
        // to the downloaded image.
        displayActivity.updateInterstitialState();
        displayActivity.loadInterstitialAd();
        displayActivity.onImageOptionSelected(option);
    }

    @Override
    public void onError(com.downloader.Error error) {

        // Example: errors 1 to 3 set downloadRetryCount to 1 to 3 and try each mirror in turn. Error 4
        // sets it to 4, which matches no case, so the last URL is tried again. Error 5 gives up.
        if (displayActivity.downloadRetryCount >= 4) {
            // Giving up resets the count and sets the primary full-HD URL, whatever the quality,
            // so the next attempt starts from the first host.
            displayActivity.downloadRetryCount = 0;
            displayActivity.downloadUrl = "https://wallpapers-main.example/images/Full_HD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
            // The loading dialog is closed here because this path starts no further download.
            displayActivity.loadingDialog.dismiss();
            try {
                // The toast appears only while the activity is resumed; an exception from this
                // step is logged, and the permission check below still runs.
                if (displayActivity.resumed) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new ImageDownloadErrorToast(this));
                }
            } catch (Exception e) {
                Log.e("AMOLEDLOG", "" + e.getMessage());
            }
            // After a final failure, storage permission is requested with request code 1 when it
            // is missing.
            if (!PermissionUtils.hasStoragePermission(displayActivity)) {
                PermissionUtils.requestStoragePermission(displayActivity, 1);
            }
        } else {
            // Incremented before the switch, so the first error selects case 1.
            displayActivity.downloadRetryCount += 1;
            // Each retry switches to another mirror
            if (displayActivity.quality != null) {
                // "fhd" takes the full-HD paths, and any other non-null quality takes the UHD
                // paths.
                if (displayActivity.quality.equals("fhd")) {
                    switch (displayActivity.downloadRetryCount) {
                        case 1:
                            displayActivity.downloadUrl = "https://wallpapers-mirror.example/images/Full_HD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                            break;

                        case 2:
                            displayActivity.downloadUrl = "https://www.wallpapers-main.example/images/Full_HD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                            break;
                        case 3:
                            displayActivity.downloadUrl = "https://www.wallpapers-mirror.example/images/Full_HD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                            break;
                        default:
                            break;
                    }
                } else {
                    // UHD branch: the same host order as full-HD, with the UHD image path.
                    switch (displayActivity.downloadRetryCount) {
                        case 1:
                            displayActivity.downloadUrl = "https://wallpapers-mirror.example/images/UHD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                            break;
                        case 2:
                            displayActivity.downloadUrl = "https://www.wallpapers-main.example/images/UHD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                            break;
                        case 3:
                            displayActivity.downloadUrl = "https://www.wallpapers-mirror.example/images/UHD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                            break;
                        default:
                            break;
                    }
                }
            } else {
                // When no quality is set, the full-HD paths are used.
                switch (displayActivity.downloadRetryCount) {
                    case 1:
                        displayActivity.downloadUrl = "https://wallpapers-mirror.example/images/Full_HD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                        break;

                    case 2:
                        displayActivity.downloadUrl = "https://www.wallpapers-main.example/images/Full_HD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                        break;

                    case 3:
                        displayActivity.downloadUrl = "https://www.wallpapers-mirror.example/images/Full_HD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
                        break;

                    default:
                        break;
                }
            }
            // The loading dialog is reopened only when downloadProgressBar is null; then the same
            // option is downloaded again from the new URL.
            if (displayActivity.downloadProgressBar == null) {
                displayActivity.showLoadingDialog();
            }
            displayActivity.downloadImage(option);
        }
    }
}
