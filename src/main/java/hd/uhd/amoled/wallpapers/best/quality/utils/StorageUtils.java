/*
 * Adds a downloaded image to MediaStore under Pictures, in a folder named by a string resource, on
 * Android 10 (Q) and up. It also turns a Storage Access Framework tree URI into a file-system
 * path. For the path, getFullPath splits the tree document id into a volume id and a relative path
 * at the colon. getStorageVolumePath then maps the volume id to a mount path by calling
 * StorageManager and StorageVolume methods through reflection, and the two parts are joined with a
 * single separator.
 */
package hd.uhd.amoled.wallpapers.best.quality.utils;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import hd.uhd.amoled.wallpapers.best.quality.R;

import java.io.File;
import java.lang.reflect.Array;
import java.lang.reflect.Method;

public final class StorageUtils {

    /**
     * On API 29 and up, enters a downloaded file into MediaStore under Pictures/<foldername>.
     */
    public static void addToPictures(final Context context, final File file) {
        // On versions below Q this method is a no-op.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return;
        }
        ContentValues values = new ContentValues();
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, file.getName());
        // The MIME type is always image/jpeg, whatever the file's extension.
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/" + context.getString(R.string.foldername) + "/");
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        // Insert failures are logged rather than thrown, and the returned Uri is not used.
        try {
            context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
            Log.e("AMOLEDLOG", "" + e.getMessage());
        }
    }

    /**
     * Example: document id "primary:Pictures/Walls/" gives volume "primary" and, say, volume path
     * /storage/emulated/0. The relative part becomes "Pictures/Walls" after trimming, and the
     * result is /storage/emulated/0/Pictures/Walls.
     */
    public static String getFullPath(final Uri treeUri, final Context context) {
        if (treeUri == null) {
            return null;
        }

        String volumePath = getStorageVolumePath(getVolumeId(treeUri), context);
        // An unresolved volume gives the root separator, not null; only a null URI returns null.
        if (volumePath == null) {
            return File.separator;
        }
        // Trailing separators are trimmed from both parts so that joining them never produces a
        // doubled separator.
        if (volumePath.endsWith(File.separator)) {
            volumePath = volumePath.substring(0, volumePath.length() - 1);
        }

        String relativePath = getRelativePath(treeUri);
        if (relativePath.endsWith(File.separator)) {
            relativePath = relativePath.substring(0, relativePath.length() - 1);
        }

        // A document id such as "primary:" splits into one element. getRelativePath then returns
        // the separator, trimming empties it, and the volume path is returned alone.
        return relativePath.length() > 0
                ? relativePath.startsWith(File.separator) ? volumePath + relativePath : volumePath + File.separator + relativePath
                : volumePath;
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getVolumeId(final Uri treeUri) {
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        if (split.length > 0) {
            // The volume id is the text before the first colon, such as "primary" or a volume
            // UUID.
            return split[0];
        } else {
            return null;
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static String getRelativePath(final Uri treeUri) {
        final String docId = DocumentsContract.getTreeDocumentId(treeUri);
        final String[] split = docId.split(":");
        // Only the text between the first and second colon is used; without a colon, the root
        // separator stands for the volume's top.
        if (split.length >= 2) {
            final String path = split[1];
            if (path == null) {
                return File.separator;
            } else {
                return path;
            }
        } else {
            return File.separator;
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    private static String getStorageVolumePath(final String volumeId, final Context context) {
        // Before Lollipop no lookup is attempted, and getFullPath then returns the separator.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return null;
        }
        try {
            final StorageManager storageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            final Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            // All methods are looked up by name through reflection, and every failure along the
            // way is caught below and turned into null.
            final Method getVolumeList = storageManager.getClass().getMethod("getVolumeList");
            final Method getUuid = storageVolumeClazz.getMethod("getUuid");
            final Method getPath = storageVolumeClazz.getMethod("getPath");
            final Method isPrimary = storageVolumeClazz.getMethod("isPrimary");
            final Object result = getVolumeList.invoke(storageManager);

            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                final Object storageVolumeElement = Array.get(result, i);
                final String uuid = (String) getUuid.invoke(storageVolumeElement);
                final Boolean primary = (Boolean) isPrimary.invoke(storageVolumeElement);

                // primary volume?
                if (primary.booleanValue() && "primary".equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement);
                }

                // other volumes?
                if (uuid != null && uuid.equals(volumeId)) {
                    return (String) getPath.invoke(storageVolumeElement);
                }
            }
            // not found.
            return null;
        } catch (Exception ex) {
            return null;
        }
    }
}
