/*
 * Reacts to the Facebook interstitial shown from UhdSaveClickListener by recording clicks and
 * resuming the pending action after the user dismisses the ad.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

class UhdFacebookAdListener extends AbstractAdListener {
    private final UhdSaveClickListener saveClickListener;

    UhdFacebookAdListener(UhdSaveClickListener uhdSaveClickListener) {
        saveClickListener = uhdSaveClickListener;
    }

    @Override
    public void onAdClicked(Ad ad) {
        super.onAdClicked(ad);
        saveClickListener.displayActivity.recordInterstitialClick();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        super.onInterstitialDismissed(ad);
        // adShown is set before the action resumes, so the shown save and download listeners skip
        // both ad paths from then on.
        saveClickListener.displayActivity.adShown = true;
        saveClickListener.displayActivity.incrementAdCount();
        saveClickListener.displayActivity.loadInterstitialAd();
        saveClickListener.displayActivity.prepareImageForAction(saveClickListener.action);
    }
}
