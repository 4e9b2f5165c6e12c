/*
 * Receives Unity Ads events for an interstitial shown by UhdSaveClickListener and resumes that
 * listener's pending action once the ad ends or fails to play. Both a finish for the interstitial
 * placement and the two show errors count the ad, run prepareImageForAction, preload the next
 * interstitial and unregister this listener. Only a finish sets adShown.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import hd.uhd.amoled.wallpapers.best.quality.R;

class UhdUnityAdsListener implements IUnityAdsListener {
    private final UhdSaveClickListener saveClickListener;

    UhdUnityAdsListener(UhdSaveClickListener uhdSaveClickListener) {
        saveClickListener = uhdSaveClickListener;
    }

    @Override
    public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String message) {
        // The error carries a message, not a placement id. Other error kinds leave the listener
        // registered and the action waiting for a later event.
        if (unityAdsError == UnityAds.UnityAdsError.SHOW_ERROR
                || unityAdsError == UnityAds.UnityAdsError.VIDEO_PLAYER_ERROR) {
            saveClickListener.displayActivity.incrementAdCount();
            saveClickListener.displayActivity.prepareImageForAction(saveClickListener.action);
            saveClickListener.displayActivity.loadInterstitialAd();
            // Unregistering stops later Unity events from running the action a second time.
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
        // Finish events for other placements are ignored and leave this listener registered; the
        // finish state is not checked, so a skipped ad counts like a completed one.
        if (placementId.equals(saveClickListener.displayActivity.getString(R.string.unity_interstitial_id))) {
            saveClickListener.displayActivity.adShown = true;
            saveClickListener.displayActivity.incrementAdCount();
            saveClickListener.displayActivity.prepareImageForAction(saveClickListener.action);
            saveClickListener.displayActivity.loadInterstitialAd();
            // Removed after use so a later Unity ad cannot rerun this action.
            UnityAds.removeListener(this);
        }
    }
}
