// Stand-in for an Android 16 class that Robolectric 4.18.1's WallpaperManager shadow names in its
// methods; the Android 15 runtime lacks it, and without it WallpaperManager can't load under the
// host at all. Nothing calls it.
package android.app.wallpaper;

/**
 * Has no members at all, unlike the Android class it is named for.
 */
public final class WallpaperDescription {
}
