// Stand-in for Facebook Audience Network: what an ad caches before it shows.
package com.facebook.ads;

public enum CacheFlag {
    ALL
}
