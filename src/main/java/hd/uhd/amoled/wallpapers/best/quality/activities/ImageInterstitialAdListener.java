/*
 * Reacts to a Facebook interstitial built by ImageDownloadListener by recording clicks and, on
 * dismissal, applying the downloaded image's option through onImageOptionSelected.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

class ImageInterstitialAdListener extends AbstractAdListener {
    private final ImageDownloadListener downloadListener;

    ImageInterstitialAdListener(ImageDownloadListener imageDownloadListener) {
        downloadListener = imageDownloadListener;
    }

    @Override
    public void onAdClicked(Ad ad) {
        super.onAdClicked(ad);
        downloadListener.displayActivity.recordInterstitialClick();
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        super.onInterstitialDismissed(ad);
        // adShown is set before the option runs, so the shown listeners do not offer another ad
        // for this flow.
        downloadListener.displayActivity.adShown = true;
        downloadListener.displayActivity.incrementAdCount();
        downloadListener.displayActivity.loadInterstitialAd();
        downloadListener.displayActivity.onImageOptionSelected(downloadListener.option);
    }
}
