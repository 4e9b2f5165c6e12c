// Stand-in for Unity Ads' metadata: it keeps what is set, and commit() hands it to the ad network,
// which records the committed values.
package com.unity3d.ads.metadata;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MetaData {
    private static final Map<String, Object> committed = new HashMap<>();
    private final Map<String, Object> values = new HashMap<>();

    public MetaData(Context context) {
    }

    public boolean set(String key, Object value) {
        values.put(key, value);
        return true;
    }

    public synchronized void commit() {
        synchronized (committed) {
            committed.putAll(values);
        }
    }

    /**
     * What the ad network has been told so far, such as "gdpr.consent".
     */
    public static Object getCommitted(String key) {
        // Unity Ads' MetaData has no such method.
        synchronized (committed) {
            return committed.get(key);
        }
    }
}
