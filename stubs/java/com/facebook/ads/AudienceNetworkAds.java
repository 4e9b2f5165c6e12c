// Stand-in for Facebook Audience Network, which can't be had here: a plain ad network.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    private static boolean initialized;

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static void initialize(Context context) {
        // This only sets a flag, while Audience Network initializes its SDK asynchronously.
        initialized = true;
    }
}
