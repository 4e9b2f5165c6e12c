// Stand-in for Facebook Audience Network's interstitial: a plain ad network. A loaded ad reports
// itself loaded; show() reports it displayed and then closed, on the main thread. The listener of
// the last built config hears about it, and a shown ad is used up.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd implements Ad {
    private AbstractAdListener listener;
    private boolean loaded;
    private boolean shown;

    public InterstitialAd(Context context, String placementId) {
        // One placement per object; the stand-in serves the same ad to every placement.
    }

    public LoadConfigBuilder buildLoadAdConfig() {
        return new LoadConfigBuilder();
    }

    public void loadAd(LoadConfig config) {
        loaded = true;
        shown = false;
        // This reports the load at once, on the caller's thread, whereas Audience Network calls
        // back only after fetching the ad.
        if (listener != null) {
            listener.onAdLoaded(this);
        }
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public boolean isAdInvalidated() {
        return shown;
    }

    public boolean show() {
        if (!loaded || shown) {
            return false;
        }
        loaded = false;
        shown = true;
        final AbstractAdListener target = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target != null) {
                    target.onInterstitialDisplayed(InterstitialAd.this);
                    target.onInterstitialDismissed(InterstitialAd.this);
                }
            }
        });
        return true;
    }

    public class LoadConfig {
    }

    public class LoadConfigBuilder {
        /**
         * The flags are ignored here, unlike Audience Network, which caches by them.
         */
        public LoadConfigBuilder withCacheFlags(CacheFlag... flags) {
            return this;
        }

        public LoadConfigBuilder withAdListener(AbstractAdListener adListener) {
            listener = adListener;
            return this;
        }

        public LoadConfig build() {
            return new LoadConfig();
        }
    }
}
