package hd.uhd.amoled.wallpapers.best.quality;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.service.wallpaper.WallpaperService;
import android.util.Log;
import android.view.SurfaceHolder;

import com.downloader.Error;
import com.downloader.OnDownloadListener;
import com.downloader.PRDownloader;

import hd.uhd.amoled.wallpapers.best.quality.network.LiveWallpaperHelper;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDao;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDatabase;
import hd.uhd.amoled.wallpapers.best.quality.utils.PrefsListStore;
import hd.uhd.amoled.wallpapers.best.quality.utils.StorageUtils;
import hd.uhd.amoled.wallpapers.best.quality.utils.WallpaperTimePrefs;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import org.joda.time.DateTime;
import org.joda.time.format.ISODateTimeFormat;

/**
 * Live wallpaper over the user's chosen folders: it shows one image, moves on to the next at the
 * chosen time of day, and downloads a wallpaper of the chosen categories into the app's folder.
 */
public class LiveWallpaperService extends WallpaperService {
    /**
     * True once the auto-download has put a wallpaper in the folder; a change of the chosen
     * categories clears it.
     */
    public static boolean downloadReady = false;

    @Override
    public Engine onCreateEngine() {
        return new WallpaperEngine();
    }

    class WallpaperEngine extends Engine {
        private SharedPreferences preferences;
        private boolean downloading;
        String shownPath;
        private Bitmap shownBitmap;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            preferences = getSharedPreferences(getString(R.string.pref_label), Context.MODE_PRIVATE);
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            super.onSurfaceChanged(holder, format, width, height);
            draw();
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (!visible) {
                return;
            }
            if (changeDue()) {
                LiveWallpaperHelper.incrementIndex(LiveWallpaperService.this, preferences);
                WallpaperTimePrefs.saveTimeOfDay(preferences.edit(), preferences.getInt("TIMEOFTHEDAYHOUR", 0),
                        preferences.getInt("TIMEOFTHEDAYMINUTE", 0));
            }
            draw();
            if (!downloadReady) {
                autoDownload();
            }
        }

        /**
         * The change time is the one WallpaperTimePrefs booked; none booked means no change.
         */
        private boolean changeDue() {
            String changeTime = preferences.getString("TOBECAHNGEWALLTIMEOFTHEDAY", null);
            return changeTime != null && !DateTime.now().isBefore(ISODateTimeFormat.dateTime().parseDateTime(changeTime));
        }

        private void draw() {
            // The image is read before the surface is locked, so the lock is held only to draw.
            loadCurrentImage();
            SurfaceHolder holder = getSurfaceHolder();
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas();
                if (canvas != null) {
                    drawOn(canvas);
                }
            } catch (Exception e) {
                Log.e("AMOLEDLOG", "" + e.getMessage());
            } finally {
                if (canvas != null) {
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }

        /**
         * Fills the canvas with the current image, cropped to its shape, or with black when the
         * folders hold none.
         */
        void drawOn(Canvas canvas) {
            canvas.drawColor(Color.BLACK);
            Bitmap bitmap = shownBitmap;
            if (bitmap == null) {
                return;
            }
            float scale = Math.max((float) canvas.getWidth() / bitmap.getWidth(), (float) canvas.getHeight() / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((canvas.getWidth() - bitmap.getWidth() * scale) / 2, (canvas.getHeight() - bitmap.getHeight() * scale) / 2);
            canvas.drawBitmap(bitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        }

        /**
         * The helper's list is loaded only when empty (a change in the settings empties it), so
         * the image stays until incrementIndex moves on at the change time.
         */
        private void loadCurrentImage() {
            if (LiveWallpaperHelper.getPathCount() == 0 && !LiveWallpaperHelper.filesAvailable(LiveWallpaperService.this, preferences)) {
                shownPath = null;
                shownBitmap = null;
                return;
            }
            String path = LiveWallpaperHelper.getCurrentPath();
            if (!path.equals(shownPath)) {
                // On API 29 and up the helper lists content URIs, below that file paths.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    try (InputStream in = getContentResolver().openInputStream(Uri.parse(path))) {
                        shownBitmap = BitmapFactory.decodeStream(in);
                    } catch (Exception e) {
                        Log.e("AMOLEDLOG", "" + e.getMessage());
                        shownBitmap = null;
                    }
                } else {
                    shownBitmap = BitmapFactory.decodeFile(path);
                }
                shownPath = path;
                // A random load picks its image without saving it; the next pick must skip it.
                preferences.edit().putString("LASTSHOWEDWALLPAPERNAME", path).apply();
            }
        }

        /**
         * Downloads one wallpaper of the chosen categories, or an editor's choice, into the app's
         * folder.
         */
        private void autoDownload() {
            if (downloading) {
                return;
            }
            GalleryDao dao = GalleryDatabase.getInstance(LiveWallpaperService.this).galleryDao();
            String id = null;
            if (preferences.getBoolean("AUTODOWNLOADEDITORSCHOICE", false)) {
                id = dao.getRandomEditorsChoiceId();
            } else {
                ArrayList<String> categories = new PrefsListStore(LiveWallpaperService.this).getStringList("AUTODOWNLOADSELECTEDCATS");
                if (!categories.isEmpty()) {
                    id = dao.getRandomAlbumIdByCategory(categories.get(new Random().nextInt(categories.size())));
                }
            }
            if (id == null) {
                return;
            }
            final File file = new File(Environment.getExternalStorageDirectory(), "Pictures" + File.separator
                    + getString(R.string.foldername) + File.separator + "_fhd" + id);
            downloading = true;
            PRDownloader.download("https://wallpapers-main.example/images/Full_HD/" + id, file.getParent(), file.getName())
                    .build()
                    .start(new OnDownloadListener() {
                        @Override
                        public void onDownloadComplete() {
                            downloading = false;
                            StorageUtils.addToPictures(LiveWallpaperService.this, file);
                            LiveWallpaperHelper.clearPaths();
                            downloadReady = file.exists();
                        }

                        @Override
                        public void onError(Error error) {
                            downloading = false;
                        }
                    });
        }
    }
}
