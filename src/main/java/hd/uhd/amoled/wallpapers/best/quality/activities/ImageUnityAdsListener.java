/*
 * Receives Unity Ads events for an interstitial shown after a download and then applies
 * ImageDownloadListener's option. Both a finish for the interstitial placement and the two show
 * errors count the ad, call onImageOptionSelected, preload the next interstitial and unregister
 * this listener. Only a finish sets adShown.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import hd.uhd.amoled.wallpapers.best.quality.R;

class ImageUnityAdsListener implements IUnityAdsListener {
    private final ImageDownloadListener downloadListener;

    ImageUnityAdsListener(ImageDownloadListener imageDownloadListener) {
        downloadListener = imageDownloadListener;
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        // The error carries a message, not a placement id. Other error kinds are ignored. The
        // listener stays registered and the option waits for a later event.
        if (unityAdsError == UnityAds.UnityAdsError.SHOW_ERROR
                || unityAdsError == UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR) {
            downloadListener.displayActivity.incrementAdCount();
            downloadListener.displayActivity.onImageOptionSelected(downloadListener.option);
            downloadListener.displayActivity.loadInterstitialAd();
            // Unregistering stops later Unity events from applying the option again.
            UnityAds.removeListener(this);
        }
    }

    /**
     * Start and ready events need no handling here.
     */
    @Override
    public void onUnityAdsStart(String placementId) {

    }

    @Override
    public void onUnityAdsReady(String placementId) {

    }

    @Override
    public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
        // Finish events for other placements are ignored; the finish state is not checked, so a
        // skipped ad counts like a completed one.
        if (placementId.equals(downloadListener.displayActivity.getString(R.string.unity_interstitial_id))) {
            downloadListener.displayActivity.adShown = true;
            downloadListener.displayActivity.incrementAdCount();
            downloadListener.displayActivity.onImageOptionSelected(downloadListener.option);
            downloadListener.displayActivity.loadInterstitialAd();
            // Removed after use so a later Unity ad cannot reapply this option.
            UnityAds.removeListener(this);
        }
    }
}
