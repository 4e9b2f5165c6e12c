/*
 * Keeps one process-wide list of local wallpaper images for a live wallpaper, plus a cursor into
 * it. filesAvailable and incrementIndex both go through loadFileNames, which rebuilds the list
 * from the folders saved in preferences. From Android 10 on the entries are MediaStore content
 * URIs; before that they are absolute file paths found by walking the folders. incrementIndex then
 * moves the cursor either one step forward or to a random other entry, and saves the chosen index
 * and entry in preferences. loadFileNames reads those back to resume at the same image after a
 * rescan. All state is static, so every caller in the process shares the list, the index and the
 * shown counter.
 */
package hd.uhd.amoled.wallpapers.best.quality.network;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.utils.StorageRootsProvider;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Random;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Minutes;
import org.joda.time.format.DateTimeFormatter;
import org.joda.time.format.ISODateTimeFormat;

public class LiveWallpaperHelper {
    /**
     * Holds content URI strings on Android 10 and later and absolute file paths before that.
     * loadFileNames refills it in place, and clearPaths empties it.
     */
    private static ArrayList<String> wallpaperPaths = new ArrayList<>();
    /**
     * Starts far past the end of any list of up to 99999 entries, so the rescan-skip test in
     * loadFileNames (currentIndex < size) cannot pass before the first load. After that it is set
     * by restoring from preferences, by a random pick or by incrementIndex.
     */
    private static int currentIndex = 99999;
    private static Handler mainHandler;
    /**
     * Counts increments since the last full rescan. loadFileNames resets it to 0 and compares it
     * with its size-dependent limit to decide when to rescan.
     */
    private static int shownCount = 0;
    public static int displayCount = 0;

    /**
     * Leaves currentIndex untouched. The next load always rescans, because skipping a rescan needs
     * at least 500 cached entries.
     */
    public static void clearPaths() {
        wallpaperPaths.clear();
    }

    /**
     * Reloads the list and reports whether it holds at least one image; any exception yields
     * false. Without preferences, or with LIVEWALLPAPERRANDOMISE set, the cursor lands on a random
     * entry; otherwise it is restored from the last shown wallpaper.
     */
    public static boolean filesAvailable(Context context, SharedPreferences sharedPreferences) {
        try {
            Log.d("LIVEWALLPATHS", "filesAvailable : index : " + currentIndex);
            if (sharedPreferences != null)
                loadFileNames(context, sharedPreferences.getBoolean("LIVEWALLPAPERRANDOMISE", false));
            else
                loadFileNames(context, true);
            if (wallpaperPaths != null && wallpaperPaths.size() > 0)
                return true;
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Precondition: currentIndex must point into wallpaperPaths, as left by filesAvailable or
     * incrementIndex; otherwise ArrayList.get throws.
     */
    public static String getCurrentPath() {
        return wallpaperPaths.get(currentIndex);
    }

    public static int getPathCount() {
        if (wallpaperPaths == null)
            return 0;
        else
            return wallpaperPaths.size();
    }

    /**
     * Advances the cursor to the next wallpaper and saves it. The list is reloaded first when it
     * is empty or the cursor sits at 0, though loadFileNames may still skip the rescan. Exceptions
     * are swallowed, leaving the index wherever it got to.
     */
    public static void incrementIndex(Context context, SharedPreferences sharedPreferences) {
        Log.d("AMOLEDLOG", "loadBitmaptoCanvas: incrementIndex : ");
        try {
            // The reload always uses the restore-from-preferences path of loadFileNames, whatever
            // the randomise preference says; randomness is applied separately below.
            boolean random = false;
            if (wallpaperPaths == null || wallpaperPaths.size() == 0 || currentIndex == 0)
                loadFileNames(context, random);

            // Counted before the step, so a later loadFileNames sees how many images were shown
            // since its last rescan.
            shownCount++;
            Random randomGen = new Random();
            // Random mode needs at least two entries, because pickRandomIndex excludes the current
            // index. With one entry the sequential step and the wrap keep the index at 0. Example:
            // size 4, index 3 steps to 4 and wraps to 0.
            if (wallpaperPaths.size() > 1 && sharedPreferences != null && sharedPreferences.getBoolean("LIVEWALLPAPERRANDOMISE", false)) {
                currentIndex = pickRandomIndex(randomGen, wallpaperPaths.size(), currentIndex);
            } else {
                currentIndex++;
            }
            // Wraps a sequential step past the end back to 0.
            if (currentIndex >= wallpaperPaths.size()) {
                currentIndex = 0;
            }
            if (sharedPreferences != null) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                // With an empty list the wrap still leaves index 0, which is out of range, so
                // index 0 and the placeholder name "0" are stored instead.
                if (currentIndex < 0 || currentIndex >= wallpaperPaths.size()) {
                    editor.putInt("LASTWALLPAPERINDEX", 0);
                    editor.apply();
                    editor.putString("LASTSHOWEDWALLPAPERNAME", "0");
                    editor.apply();
                } else {
                    // Both the index and the entry itself are saved. loadFileNames looks the entry
                    // up by value first, so the cursor follows the same image even if a rescan
                    // reorders the list, and uses the index only as a fallback.
                    editor.putInt("LASTWALLPAPERINDEX", currentIndex);
                    editor.apply();
                    editor.putString("LASTSHOWEDWALLPAPERNAME", wallpaperPaths.get(currentIndex));
                    editor.apply();
                }
            }
            Log.d("AMOLEDLOG", "index: " + currentIndex);
        } catch (Exception e) {
        }
    }

    /**
     * Creates one Handler bound to the main looper on first call and hands back that same instance
     * afterwards.
     */
    public static Handler getMainHandler() {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        return mainHandler;
    }

    /**
     * Rebuilds wallpaperPaths from the selected folders and positions currentIndex, unless a
     * recent scan makes a rebuild unnecessary. With random set, the cursor moves to any index
     * other than the current one; otherwise it is restored from the last shown entry or index in
     * preferences. Errors are sent to Firebase Crashlytics and logged, and the list keeps whatever
     * was filled before the error.
     */
    private static void loadFileNames(Context context, boolean random) {
        try {
            final int apiVersion = android.os.Build.VERSION.SDK_INT;
            SharedPreferences sharedPreferences = context.getSharedPreferences(context.getString(R.string.pref_label) , Context.MODE_PRIVATE);
            DateTimeFormatter dateTimeFormatter = ISODateTimeFormat.dateTime();
            // Number of shown images after which a cached list is rescanned, growing with list
            // size: 35 up to 750 entries, 50 above 750, 75 above 1000 and 150 above 2000.
            int maxSecondFetchPerImages = 35;
            if (wallpaperPaths != null && wallpaperPaths.size() > 2000) {
                maxSecondFetchPerImages = 150;
            } else if (wallpaperPaths != null && wallpaperPaths.size() > 1000) {
                maxSecondFetchPerImages = 75;
            } else if (wallpaperPaths != null && wallpaperPaths.size() > 750) {
                maxSecondFetchPerImages = 50;
            }
            // Skip the rescan while a large list is cached, few wallpapers were shown and the last scan is recent
            if (wallpaperPaths != null && currentIndex < wallpaperPaths.size() && wallpaperPaths.size() >= 500 && shownCount <= maxSecondFetchPerImages && Minutes.minutesBetween(dateTimeFormatter.parseDateTime(sharedPreferences.getString("LASTDATENTIMEILESSCANNED", "1994-12-31T18:20:55.445Z")), DateTime.now()).getMinutes() < 300)
                return;
            // Reaching here means a rescan. Example: a 1200-entry list (limit 75) with 60 images
            // shown and a scan 120 minutes ago returns early above, while 76 shown images or a
            // scan 300 or more minutes ago falls through. The fallback timestamp lies far in the
            // past, so having no stored time always counts as stale.
            SharedPreferences.Editor editor = sharedPreferences.edit();

            // The scan time is stored and the counter reset before scanning, so a scan that fails
            // part-way still counts as recent for the skip test.
            editor.putString("LASTDATENTIMEILESSCANNED", DateTime.now().toString());
            editor.apply();
            shownCount = 0;
            // Decides whether the pre-Android-10 walk descends into subfolders; the MediaStore
            // branch reads the same preference again itself.
            boolean subDir = sharedPreferences.getBoolean("LIVEWWALLPAPERSUBDIRECTORYTOGGLE", true);

            // Drops duplicates found in overlapping folders while keeping discovery order, which
            // on Android 10+ is newest-modified first within each folder.
            Set<String> pathNames = new LinkedHashSet<>();
            Set<String> paths = sharedPreferences.getStringSet("LIVEWALLPAPERSELECTEDPATHNAMES", Collections.<String>emptySet());

            if (wallpaperPaths == null) {
                wallpaperPaths = new ArrayList<>();
            }

            ArrayList<String> pathList = new ArrayList<>();

            // With no folder chosen, the app's own Pictures subfolder is used: as a relative path
            // on Android 10+ and as an absolute path before that.
            if (paths == null || paths.isEmpty()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    pathList.add("Pictures/" + context.getString(R.string.foldername));
                } else {
                    pathList.add(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Pictures/" + context.getString(R.string.foldername));
                }
            } else {
                pathList.addAll(paths);
            }

            // Cleared only after the early return, so a skipped rescan keeps the cached list.
            wallpaperPaths.clear();

            // From Android 10 on, images are looked up in MediaStore by relative path
            if (apiVersion >= Build.VERSION_CODES.Q) {
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.MIME_TYPE, MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT};

                String[] usbPaths = StorageRootsProvider.getStorageRootPaths(context.getApplicationContext());

                // With subfolders on, one LIKE pattern matches the folder and everything below it.
                // With subfolders off, a second pattern excludes relative paths that go a folder
                // level deeper.
                String selection = "";
                if (sharedPreferences.getBoolean("LIVEWWALLPAPERSUBDIRECTORYTOGGLE", true)) {
                    selection = "relative_path like ? ";
                } else {
                    selection = "relative_path like ? AND relative_path not like ?";
                }

                String basePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                String foldername = context.getString(R.string.foldername);

                // One entry per folder, handed to the media scanner after the queries.
                String[] scanPaths = new String[pathList.size()];

                // Each folder becomes a MediaStore relative path. A matching storage-root prefix
                // is stripped first, and otherwise the primary external storage path is stripped.
                // Example: with base /storage/emulated/0, the folder
                // /storage/emulated/0/Pictures/X becomes Pictures/X.
                for (int i = 0; i < pathList.size(); i++) {
                    String relativePath = null;
                    if (usbPaths != null && usbPaths.length > 0) {
                        for (String usbpath : usbPaths) {
                            if (pathList.get(i).contains(usbpath)) {
                                relativePath = pathList.get(i).replace(usbpath, "");
                                break;
                            } else if (pathList.get(i).concat("/").contains(usbpath)) {
                                relativePath = pathList.get(i).concat("/").replace(usbpath, "");
                                break;
                            }
                        }
                    }

                    if (relativePath == null) {
                        relativePath = pathList.get(i);
                        if (basePath != null && !basePath.isEmpty()) {
                            if (pathList.get(i).contains(basePath + "/")) {
                                relativePath = pathList.get(i).replace(basePath + "/", "");
                            } else if (pathList.get(i).contains(basePath)) {
                                relativePath = pathList.get(i).replace(basePath, "");
                            } else if (pathList.get(i).concat("/").contains(basePath)) {
                                relativePath = pathList.get(i).concat("/").replace(basePath, "");
                            }
                        }
                    }

                    // scanPaths collects absolute folder paths for the media scan below.
                    if (relativePath.equals(foldername)) {
                        // A bare app folder name is widened to Pictures/<folder>, and its scan
                        // path is built under external storage.
                        relativePath = "Pictures/" + foldername;
                        if (i < scanPaths.length)
                            scanPaths[i] = (new File(Environment.getExternalStorageDirectory(), relativePath)).getAbsolutePath();
                    } else {
                        if (i < scanPaths.length) {
                            if (basePath != null && !basePath.isEmpty()) {
                                // Absolute folder paths are kept as they are; relative ones are
                                // resolved against the external storage path.
                                if (pathList.get(i).startsWith(basePath))
                                    scanPaths[i] = pathList.get(i);
                                else
                                    scanPaths[i] = (new File(basePath, pathList.get(i))).getAbsolutePath();
                            } else {
                                scanPaths[i] = pathList.get(i);
                            }
                        }
                    }

                    // Example with Pictures/X: %Pictures/X/% matches Pictures/X/ and
                    // Pictures/X/a/. With subfolders off, %Pictures/X/%/% is the not-like pattern,
                    // so Pictures/X/a/ is dropped. A path without a slash gets no leading %,
                    // anchoring it at the start of relative_path.
                    String[] selectionArgs;
                    if (sharedPreferences.getBoolean("LIVEWWALLPAPERSUBDIRECTORYTOGGLE", true)) {
                        if (relativePath.contains("/")) {
                            if (relativePath.charAt(relativePath.length() - 1) == '/') {
                                selectionArgs = new String[]{"%" + relativePath + "%"};
                            } else {
                                selectionArgs = new String[]{"%" + relativePath + "/%"};
                            }
                        } else {
                            selectionArgs = new String[]{relativePath + "/%"};
                        }
                    } else {
                        if (relativePath.contains("/")) {
                            if (relativePath.charAt(relativePath.length() - 1) == '/') {
                                selectionArgs = new String[]{"%" + relativePath + "%", "%" + relativePath + "/%/%"};
                            } else {
                                selectionArgs = new String[]{"%" + relativePath + "/%", "%" + relativePath + "/%/%"};
                            }
                        } else {
                            selectionArgs = new String[]{relativePath + "/%", "%" + relativePath + "/%/%"};
                        }
                    }

                    // Sorted newest-modified first, which sets the order of the final list.
                    Cursor cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, MediaStore.MediaColumns.DATE_MODIFIED + " DESC");
                    if (cursor != null) {
                        int idColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns._ID);
                        int mimeTypeColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.MIME_TYPE);
                        int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.WIDTH);
                        int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.MediaColumns.HEIGHT);
                        Log.d("AMOLEDLOG", "getfileNames: count : " + cursor.getCount());
                        if (cursor.getCount() > 0) {
                            while (cursor.moveToNext()) {
                                Uri contentUri;
                                String id = cursor.getString(idColumn);
                                String mimetype = cursor.getString(mimeTypeColumn);

                                // Only rows with an id and a MIME type containing jpg, jpeg or png
                                // are kept; the type test is a substring match.
                                if (id == null || mimetype == null)
                                    continue;
                                else {
                                    if (!(mimetype.contains("jpg") || mimetype.contains("jpeg") || mimetype.contains("png")))
                                        continue;
                                }

                                // Skips images whose width or height is 500 pixels or less.
                                if (cursor.getInt(widthColumn) <= 500 || cursor.getInt(heightColumn) <= 500)
                                    continue;

                                // The stored entry is the image's content URI:
                                // EXTERNAL_CONTENT_URI with the row id appended as the last
                                // segment.
                                contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);

                                String contentLink = contentUri.toString();
                                if (contentLink != null) {
                                    pathNames.add(contentLink);
                                }
                            }
                        }
                        cursor.close();
                    }

                    Log.d("AMOLEDLOG", "getfileNames: hashset.count : " + pathNames.size());
                }
                // Added once after all folders are queried, so an image matched by several folders
                // appears only once.
                wallpaperPaths.addAll(pathNames);
                pathNames.clear();
                if (apiVersion >= Build.VERSION_CODES.Q) {
                    try {
                        // Hands the folder paths to the media scanner with no completion callback,
                        // so this call does not wait for the scan to finish.
                        MediaScannerConnection.scanFile(context.getApplicationContext(), scanPaths, new String[]{"Image/jpg", "image/jpeg", "image/png"}, null);
                    } catch (Exception scanException) {
                        Log.d("AMOLEDLOG", "getfileNames: Exception: while scanning paths in mediascanner: " + scanException.getMessage(), scanException);
                    }
                }
            } else {
                // Before Android 10, each folder that exists as a directory is walked for jpg,
                // jpeg and png extensions, recursing into subfolders when subDir is set.
                for (int i = 0; i < pathList.size(); i++) {
                    File file = new File(pathList.get(i));
                    if (file.isDirectory()) {
                        ArrayList<File> files = new ArrayList<>(FileUtils.listFiles(file, new String[]{"jpg", "jpeg", "png"}, subDir));
                        for (int j = 0; j < files.size(); j++) {
                            if (files.get(j).getAbsolutePath() != null)
                                pathNames.add(files.get(j).getAbsolutePath());

                        }

                    }
                }
                wallpaperPaths.addAll(pathNames);
                pathNames.clear();
                Log.d("AMOLEDLOG", "getfileNames: fileNames.count : " + wallpaperPaths.size());
            }
            pathList.clear();
            // Random mode moves to an index other than the current one; with one entry or none the
            // index becomes 0.
            if (random) {
                if (wallpaperPaths.size() > 1) {
                    currentIndex = pickRandomIndex(new Random(), wallpaperPaths.size(), currentIndex);
                    return;
                }
                currentIndex = 0;
                return;
            }

            // Restore: the last shown entry is looked up by value first. If it is gone, the stored
            // index is reused when index + 1 is within the list. Example: in a list of 10, stored
            // index 4 gives 4, while stored index 9 fails that test, and the next branch turns
            // indexOf's -1 into 0.
            currentIndex = wallpaperPaths.indexOf(sharedPreferences.getString("LASTSHOWEDWALLPAPERNAME", "0"));
            if (currentIndex < 0) {
                if (sharedPreferences.getInt("LASTWALLPAPERINDEX", 0) + 1 < wallpaperPaths.size()) {
                    currentIndex = sharedPreferences.getInt("LASTWALLPAPERINDEX", 0);
                } else if (currentIndex + 1 < wallpaperPaths.size() && currentIndex + 1 >= 0) {
                    currentIndex = currentIndex + 1;
                } else {
                    currentIndex = 0;
                }
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("AMOLEDLOG", "getfileNames: Exception: LiveWallpaperInstances: " + e.getMessage(), e);
        }
    }

    // Random value below size - skip.length, shifted up past each skipped value
    private static int pickRandomIndex(Random randomGen, int size, int... skip) {
        // The skip values must be ascending. Example: size 5, skip 2: nextInt(4) gives 0 to 3, and
        // 0 and 1 stay while 2 and 3 become 3 and 4. The result is never 2 and stays below size.
        int r = randomGen.nextInt(size - skip.length);
        // nextInt needs size - skip.length above zero; both callers pass one skip value and check
        // size > 1 first.
        for (int s : skip) {
            if (r < s) return r;
            r++;
        }

        return r;
    }
}
