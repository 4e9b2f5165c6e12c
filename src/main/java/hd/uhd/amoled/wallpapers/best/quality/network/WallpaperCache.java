/*
 * Hands a list of wallpapers from one caller to another through the single enum instance. One side
 * stores the list with setPendingWallpapers; the other checks hasPendingWallpapers and then takes
 * the list, which returns it and clears the slot.
 */
package hd.uhd.amoled.wallpapers.best.quality.network;

import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;

import java.util.List;

public enum WallpaperCache {
    INSTANCE;

    private List<Wallpaper> pendingWallpapers;

    public static List<Wallpaper> takePendingWallpapers() {
        WallpaperCache cache = INSTANCE;
        List<Wallpaper> wallpapers = cache.pendingWallpapers;
        cache.pendingWallpapers = null;
        return wallpapers;
    }

    public static boolean hasPendingWallpapers() {
        return INSTANCE.pendingWallpapers != null && INSTANCE.pendingWallpapers.size() != 0;
    }

    public static void setPendingWallpapers(List<Wallpaper> wallpapers) {
        INSTANCE.pendingWallpapers = wallpapers;
    }
}
