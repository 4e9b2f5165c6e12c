/*
 * Handles a tap on the UHD option for the wallpaper at the activity's current position. It builds
 * the target file path, has the activity check for an existing copy, and starts a download through
 * the activity when there is none. When the image exists, a save only ends in a toast, while any
 * other action may first show a Facebook or Unity interstitial whose listener later calls
 * prepareImageForAction; with no ad the action runs at once. All state is read from and written to
 * fields of the shared ImageDisplayActivity, which the helper classes reach through this object.
 */
package hd.uhd.amoled.wallpapers.best.quality.activities;

import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.facebook.ads.CacheFlag;
import com.unity3d.ads.UnityAds;

import hd.uhd.amoled.wallpapers.best.quality.R;

import java.io.File;

class UhdSaveClickListener implements View.OnClickListener {
    /**
     * Package-visible so the toast and ad listeners given this object can reach the activity.
     */
    final ImageDisplayActivity displayActivity;
    /**
     * Action key handed on to downloadImage or prepareImageForAction; "SAVETOSDCARD" is the one
     * value compared here.
     */
    final String action;

    UhdSaveClickListener(ImageDisplayActivity imageDisplayActivity, String action) {
        displayActivity = imageDisplayActivity;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        // Set first because the quality string is part of the file name below, and
        // ImageDownloadListener reads it to choose the UHD mirrors on retry.
        displayActivity.quality = "uhd";
        // Example: with the foldername string F and a wallpaper file a.jpg, the file is
        // root/Pictures/F/_uhda.jpg, where root is external storage, or the data directory when
        // that is null.
        if (Environment.getExternalStorageDirectory() != null) {
            displayActivity.imageFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "Pictures" + File.separator
                    + displayActivity.getResources().getString(R.string.foldername) + File.separator + "_" + displayActivity.quality + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName());
        } else {
            displayActivity.imageFile = new File(Environment.getDataDirectory().getAbsolutePath() +
                    File.separator + "Pictures" + File.separator
                    + displayActivity.getResources().getString(R.string.foldername) + File.separator + "_" + displayActivity.quality + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName());
        }
        // Runs after imageFile is assigned and before the test below reads savedInMediaStore or
        // the file.
        displayActivity.checkImageExists();

        // On Android Q and later the savedInMediaStore flag decides whether the image exists; on
        // older versions the file on disk does, and a missing image goes to download.
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) ? !displayActivity.savedInMediaStore : !displayActivity.imageFile.exists()) {
            displayActivity.optionsDialog.dismiss();
            // Each new download starts from the primary UHD host; on errors ImageDownloadListener
            // replaces this URL with mirror hosts.
            displayActivity.downloadUrl = "https://wallpapers-main.example/images/UHD/" + displayActivity.wallpapers.get(displayActivity.currentPosition).getFileName();
            displayActivity.showLoadingDialog();
            displayActivity.downloadImage(action);
        } else {
            displayActivity.dismissDialogs();
            // Saving an image that already exists only tells the user, and only while the activity
            // is resumed.
            if (action.equals("SAVETOSDCARD")) {
                if (displayActivity.resumed) {
                    Handler handler = new Handler(Looper.getMainLooper());
                    // Posted to the main looper so the toast is made on the UI thread.
                    handler.post(new UhdExistsToast(this));
                }

            } else {
                // Any action other than a save may be held back by an interstitial;
                // checkInterstitialFlag runs ahead of the canShowInterstitial test.
                displayActivity.checkInterstitialFlag();
                // The Facebook ad is passed over when it is absent, an ad was already shown, the
                // activity disallows it, or it is not loaded or has been invalidated.
                if (displayActivity.interstitialAd == null || displayActivity.adShown || !displayActivity.canShowInterstitial() ||
                        !displayActivity.interstitialAd.isAdLoaded() || displayActivity.interstitialAd.isAdInvalidated()) {
                    // The Unity fallback needs KitKat or later, no ad shown yet, a ready
                    // placement, ads enabled, no active pro time and no purchased pro version.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        if (!displayActivity.adShown && UnityAds.isReady(displayActivity.getString(R.string.unity_interstitial_id))) {
                            if (displayActivity.showAd && !displayActivity.isProTimeActive()) {
                                if (!displayActivity.preferences.getBoolean("PROVERSIONPURCHASED", false)) {
                                    // The listener is registered before show so finish and error
                                    // events reach it; the return leaves prepareImageForAction to
                                    // that listener.
                                    UnityAds.addListener(new UhdUnityAdsListener(this));
                                    UnityAds.show(displayActivity, displayActivity.getString(R.string.unity_interstitial_id));
                                    return;
                                }
                            }
                        }
                    }

                    // No ad is shown: update the interstitial state, preload the next ad and run
                    // the action now.
                    displayActivity.updateInterstitialState();
                    displayActivity.loadInterstitialAd();
                    displayActivity.prepareImageForAction(action);
                } else {
                    if (displayActivity.showAd && !displayActivity.isProTimeActive()) {
                        if (!displayActivity.preferences.getBoolean("PROVERSIONPURCHASED", false)) {
                            // Builds a load config carrying UhdFacebookAdListener, then shows the
                            // loaded ad and returns, leaving the action to that listener's
                            // dismissal callback.
                            displayActivity.interstitialAd.buildLoadAdConfig()
                                    .withCacheFlags(CacheFlag.ALL)
                                    .withAdListener(new UhdFacebookAdListener(this))
                                    .build();

                            displayActivity.interstitialAd.show();
                            return;
                        }
                    }

                    // Ads are off for this user, so the no-ad path runs even though a Facebook ad
                    // is ready.
                    displayActivity.updateInterstitialState();
                    displayActivity.loadInterstitialAd();
                    displayActivity.prepareImageForAction(action);
                }
            }
        }
    }
}
