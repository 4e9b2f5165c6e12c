// Stand-in for Facebook Audience Network: an interstitial's callbacks, each doing nothing unless
// overridden.
package com.facebook.ads;

public abstract class AbstractAdListener {
    public void onAdLoaded(Ad ad) {
    }

    public void onAdClicked(Ad ad) {
    }

    public void onInterstitialDisplayed(Ad ad) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}
