/*
 * Finds the root directory of each removable storage volume. It takes the app's external files
 * directories and cuts each path just after the last separator before its "/Android/" segment. The
 * first directory, which lies on the primary storage, and any null directories are skipped.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.util.ArrayList;

public final class StorageRootsProvider {

    /**
     * The roots of the removable volumes, each with a trailing separator, such as
     * "/storage/1234-ABCD/". The primary storage is not among them.
     */
    public static String[] getStorageRootPaths(Context context) {
        ArrayList<String> roots = new ArrayList<>();
        File[] dirs = ContextCompat.getExternalFilesDirs(context, null);
        // The first entry lies on the primary storage, the others on removable volumes.
        for (int i = 1; i < dirs.length; i++) {
            // A null entry, such as one for a volume that is not mounted, is passed over.
            if (dirs[i] != null) {
                String path = dirs[i].getAbsolutePath();
                // For "/storage/1234-ABCD/Android/data/pkg/files" the match is at index 18.
                int end = path.indexOf(File.separator + "Android" + File.separator);
                // A result of -1 (no "/Android/" segment) or 0 (nothing before it) adds no root.
                if (end > 0) {
                    // Keeping end + 1 characters retains the separator, giving
                    // "/storage/1234-ABCD/" in the example above.
                    roots.add(path.substring(0, end + 1));
                }
            }
        }
        return roots.toArray(new String[0]);
    }
}
