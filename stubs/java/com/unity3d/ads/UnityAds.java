// Stand-in for Unity Ads, which can't be had here: a plain ad network. Once initialized every
// placement is ready; show() tells each listener that the ad started and then finished, on the
// main thread.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UnityAds {
    private static final List<IUnityAdsListener> listeners = new ArrayList<>();
    private static boolean initialized;

    public enum UnityAdsError {
        NOT_INITIALIZED, SHOW_ERROR, VIDEO_PLAYER_ERROR
    }

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    public static void initialize(Context context, String gameId, boolean testMode) {
        // This ignores gameId and testMode and sets the flag at once, whereas Unity Ads
        // initializes asynchronously.
        initialized = true;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static synchronized void addListener(IUnityAdsListener listener) {
        listeners.add(listener);
    }

    public static synchronized void removeListener(IUnityAdsListener listener) {
        listeners.remove(listener);
    }

    public static void show(Activity activity, final String placementId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                List<IUnityAdsListener> current;
                synchronized (UnityAds.class) {
                    current = new ArrayList<>(listeners);
                }
                for (IUnityAdsListener listener : current) {
                    // The result is always COMPLETED here, while Unity Ads reports SKIPPED or
                    // ERROR when the viewer skips or playback fails.
                    if (initialized) {
                        listener.onUnityAdsStart(placementId);
                        listener.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                    } else {
                        listener.onUnityAdsError(UnityAdsError.NOT_INITIALIZED, "Unity Ads is not initialized");
                    }
                }
            }
        });
    }
}
