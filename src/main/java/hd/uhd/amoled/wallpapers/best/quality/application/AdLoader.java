package hd.uhd.amoled.wallpapers.best.quality.application;

import android.content.Context;

import com.downloader.PRDownloader;
import com.downloader.PRDownloaderConfig;
import com.facebook.ads.AudienceNetworkAds;
import com.google.firebase.analytics.FirebaseAnalytics;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import net.danlew.android.joda.JodaTimeAndroid;

/**
 * Lifecycle entry point that sets up analytics, the downloader and the ad SDK before any screen
 * opens.
 */
public class AdLoader extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // The base context is attached first so that this object is a usable Context when it is
        // passed to MultiDex.install.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        JodaTimeAndroid.init(this);
        FirebaseAnalytics.getInstance(getApplicationContext());

        // Both timeouts are in milliseconds, so a download waits up to 60 seconds to connect and
        // 60 seconds between reads.
        PRDownloaderConfig config = PRDownloaderConfig.newBuilder()
                .setReadTimeout(60_000)
                .setConnectTimeout(60_000)
                .build();

        PRDownloader.initialize(getApplicationContext(), config);

        // The ad SDK is initialized only if it does not already report itself as initialized.
        if (!AudienceNetworkAds.isInitialized(this)) {
            // Initialize the Audience Network SDK
            AudienceNetworkAds.initialize(this);
        }

    }

}
