/*
 * Tests the live wallpaper. The engine picks and draws pictures from the chosen folders. The
 * helper scans MediaStore and moves through the paths it finds. Auto-download saves a wallpaper
 * from a chosen category. The settings screen manages folders, categories and the change time.
 * Pictures are written as real JPEG files under the external storage directory and indexed through
 * FakeMediaStore. The engine reads them back as content URIs. Change times are kept in
 * preferences: WallpaperTimePrefs.resetChangeTime makes a change due, and the engine checks it
 * whenever it becomes visible.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.UserHandle;
import android.os.storage.StorageManager;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import hd.uhd.amoled.wallpapers.best.quality.activities.LiveWallpaperSettingsActivity;
import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.network.LiveWallpaperHelper;
import hd.uhd.amoled.wallpapers.best.quality.utils.PrefsListStore;
import hd.uhd.amoled.wallpapers.best.quality.utils.StorageUtils;
import hd.uhd.amoled.wallpapers.best.quality.utils.WallpaperTimePrefs;

import host.FakeMediaStore;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import javax.imageio.ImageIO;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.StorageVolumeBuilder;

/** J11 and J12: the live wallpaper's engine, its auto-download and its settings screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveWallpaperTest {
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        // FakeMediaStore must be installed before any picture is indexed or any query is made.
        TestSupport.freshApp();
        FakeMediaStore.install();
        app = RuntimeEnvironment.getApplication();
        prefs = TestSupport.prefs();
    }

    /**
     * The default time zones are captured when the test instance is created, so tearDown can
     * restore them after a test changes them.
     */
    private final java.util.TimeZone zone = java.util.TimeZone.getDefault();
    private final org.joda.time.DateTimeZone jodaZone = org.joda.time.DateTimeZone.getDefault();

    @After
    public void tearDown() {
        // Frees Joda's clock after a test that fixed it; otherwise DateTime.now() would stay
        // frozen.
        DateTimeUtils.setCurrentMillisSystem();
        java.util.TimeZone.setDefault(zone);
        org.joda.time.DateTimeZone.setDefault(jodaZone);
    }

    /** A user's picture in a folder under the device's storage, indexed by MediaStore. */
    private Uri picture(String folder, String name, int rgb) throws Exception {
        // Writes a 600×1000 JPEG filled with a single colour, then indexes it under the relative
        // path folder + "/".
        File file = new File(Environment.getExternalStorageDirectory(), folder + "/" + name);
        file.getParentFile().mkdirs();
        BufferedImage image = new BufferedImage(600, 1000, BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < 600; x++) {
            for (int y = 0; y < 1000; y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ImageIO.write(image, "jpg", file);
        return FakeMediaStore.add(app, file, folder + "/");
    }

    private void chooseFolder(String folder) {
        // The engine and the helper read the chosen folders as absolute paths from this preference
        // set.
        prefs.edit().putStringSet("LIVEWALLPAPERSELECTEDPATHNAMES", Collections.singleton(
                new File(Environment.getExternalStorageDirectory(), folder).getAbsolutePath())).apply();
    }

    private LiveWallpaperService.WallpaperEngine showEngine() {
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        LiveWallpaperService.WallpaperEngine engine = (LiveWallpaperService.WallpaperEngine) service.onCreateEngine();
        // The engine is created on its surface holder and then made visible, which is when it
        // picks and shows a picture.
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        return engine;
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void engineShowsTheFolderAndMovesOnAtTheChangeTime() throws Exception {
        Uri first = picture("Pictures/Mine", "a.jpg", 0xFF0000);
        Uri second = picture("Pictures/Mine", "b.jpg", 0x00FF00);
        Uri third = picture("Pictures/Mine", "c.jpg", 0x0000FF);
        chooseFolder("Pictures/Mine");
        // The last shown picture is stored ahead of time, so the engine resumes at the second
        // picture instead of picking a new one.
        prefs.edit().putString("LASTSHOWEDWALLPAPERNAME", second.toString()).apply();

        LiveWallpaperService.WallpaperEngine engine = showEngine();
        assertEquals(second.toString(), engine.shownPath);
        // Draws onto a 90×160 bitmap. The centre pixel must be mostly green, which means the
        // second picture was drawn. The limits of 200 and 60 allow for JPEG colour error.
        Bitmap surface = Bitmap.createBitmap(90, 160, Bitmap.Config.ARGB_8888);
        engine.drawOn(new Canvas(surface));
        int pixel = surface.getPixel(45, 80);
        assertTrue(Integer.toHexString(pixel), Color.green(pixel) > 200 && Color.red(pixel) < 60);

        engine.onVisibilityChanged(true);
        assertEquals("not yet the change time", second.toString(), engine.shownPath);

        // Once the change time is due, the next picture is the first one. The order runs from
        // newer to older, so index 0 is the newest picture.
        WallpaperTimePrefs.resetChangeTime(prefs.edit());
        engine.onVisibilityChanged(true);
        assertEquals(first.toString(), engine.shownPath);
        assertEquals(first.toString(), prefs.getString("LASTSHOWEDWALLPAPERNAME", ""));
        // Moving on also stores a new change time that lies in the future.
        assertTrue(DateTime.parse(prefs.getString("TOBECAHNGEWALLTIMEOFTHEDAY", "")).isAfterNow());

        WallpaperTimePrefs.resetChangeTime(prefs.edit());
        engine.onVisibilityChanged(true);
        assertEquals("past the oldest it wraps to the newest", third.toString(), engine.shownPath);
    }

    /** Screen-ons and change times over two folders, as the wallpaper host drives the engine. */
    @Test
    public void randomOrderKeepsTheImageUntilTheChangeTimeAndNeverRepeatsTheLastOne() throws Exception {
        for (int i = 0; i < 5; i++) {
            // Three pictures go in one folder and two in the other, with colours 0x203040 × i. The
            // picture with i = 0 is black.
            picture(i < 3 ? "Pictures/One" : "Pictures/Two", i + ".jpg", 0x203040 * i);
        }
        File root = Environment.getExternalStorageDirectory();
        prefs.edit().putStringSet("LIVEWALLPAPERSELECTEDPATHNAMES", new java.util.HashSet<>(Arrays.asList(
                new File(root, "Pictures/One").getAbsolutePath(), new File(root, "Pictures/Two").getAbsolutePath())))
                .putBoolean("LIVEWALLPAPERRANDOMISE", true).apply();
        LiveWallpaperService.WallpaperEngine engine = showEngine();
        // Twelve rounds. In each, a screen-on with no change due keeps the picture, and a due
        // change must pick a different one.
        for (int change = 0; change < 12; change++) {
            String shown = engine.shownPath;
            engine.onVisibilityChanged(true);
            assertEquals("no change time yet", shown, engine.shownPath);
            // The shown picture is persisted, so it survives into the next engine that is created.
            assertEquals(shown, prefs.getString("LASTSHOWEDWALLPAPERNAME", ""));
            WallpaperTimePrefs.resetChangeTime(prefs.edit());
            engine.onVisibilityChanged(true);
            assertNotEquals(shown, engine.shownPath);
        }
    }

    @Test
    public void autoDownloadSavesAWallpaperOfAChosenCategory() throws Exception {
        // Only w07.jpg belongs to the chosen category "nature.jpg", so it is the one that must be
        // downloaded.
        TestSupport.dao().insertAlbum(new Wallpaper("w07.jpg", "nature.jpg", "yes", 1, 1, 1, "no"));
        TestSupport.dao().insertAlbum(new Wallpaper("w08.jpg", "space.jpg", "yes", 1, 1, 1, "yes"));
        new PrefsListStore(app).putStringList("AUTODOWNLOADSELECTEDCATS", new ArrayList<>(Arrays.asList("nature.jpg")));

        LiveWallpaperService.WallpaperEngine engine = showEngine();
        // downloadReady is a static flag on the service. It turns true once the download has been
        // saved.
        TestSupport.waitFor("the download", () -> LiveWallpaperService.downloadReady);
        // The file name is "_fhd" plus the wallpaper name, in a folder named by the app's
        // foldername string.
        File saved = new File(Environment.getExternalStorageDirectory(), "Pictures/" + app.getString(R.string.foldername) + "/_fhdw07.jpg");
        assertTrue(saved.exists());
        // The Full HD image is requested once, from a single host.
        assertEquals(Arrays.asList("wallpapers-main.example"), TestSupport.hostsAsked("/images/Full_HD/w07.jpg"));

        // A surface change makes the engine show the saved file through its MediaStore content
        // URI.
        engine.onSurfaceChanged(engine.getSurfaceHolder(), 0, 90, 160);
        assertTrue(engine.shownPath.startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI.toString()));
    }

    @Test
    public void settingsAddAndDeleteFoldersChooseCategoriesAndStoreTheTime() throws Exception {
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        File root = Environment.getExternalStorageDirectory();
        // A primary volume is registered so that a "primary:" tree URI can be resolved to the
        // storage root.
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", root, "Internal", UserHandle.of(0), "mounted")
                .setIsPrimary(true).build());
        TestSupport.dao().insertCategory(new Category("nature.jpg", "Nature", ""));
        TestSupport.dao().insertCategory(new Category("editorschoice.jpg", "Editor's Choice", ""));
        LiveWallpaperSettingsActivity settings = Robolectric.buildActivity(LiveWallpaperSettingsActivity.class).setup().get();

        settings.findViewById(R.id.add_folder).performClick();
        Intent picker = shadowOf(settings).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        // The tree "primary:Pictures/Mine" must be stored as the absolute path of Pictures/Mine
        // under the root.
        Uri tree = DocumentsContract.buildTreeDocumentUri("com.android.externalstorage.documents", "primary:Pictures/Mine");
        shadowOf(settings).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(tree));
        String mine = new File(root, "Pictures/Mine").getAbsolutePath();
        assertEquals(Collections.singleton(mine), prefs.getStringSet("LIVEWALLPAPERSELECTEDPATHNAMES", null));

        RecyclerView folders = settings.findViewById(R.id.folder_list);
        TestSupport.waitFor("the folder row", () -> folders.findViewHolderForAdapterPosition(0) != null);
        // Deleting the only folder row leaves the selected set empty, not missing.
        folders.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.view_delete_option).performClick();
        assertTrue(prefs.getStringSet("LIVEWALLPAPERSELECTEDPATHNAMES", null).isEmpty());

        RecyclerView categories = settings.findViewById(R.id.category_list);
        TestSupport.waitFor("the category rows", () -> categories.findViewHolderForAdapterPosition(1) != null);
        // Row 0 is Nature and row 1 is Editor's Choice, in the order they were inserted.
        assertTrue("a default category", row(categories, 0).isChecked());
        row(categories, 1).performClick();
        // Choosing Editor's Choice sets its own flag and then leaves only that row checked.
        assertTrue(prefs.getBoolean("AUTODOWNLOADEDITORSCHOICE", false));
        TestSupport.waitFor("only editor's choice", () -> !row(categories, 0).isChecked() && row(categories, 1).isChecked());
        row(categories, 1).performClick();
        // Clearing Editor's Choice turns the flag off and restores the earlier category choice,
        // with Nature checked again.
        assertFalse(prefs.getBoolean("AUTODOWNLOADEDITORSCHOICE", false));
        TestSupport.waitFor("the categories again", () -> row(categories, 0).isChecked());
        row(categories, 0).performClick();
        TestSupport.waitFor("nature unchecked", () -> !row(categories, 0).isChecked());
        // Unchecking Nature removes "nature.jpg" from the stored category list.
        assertFalse(new PrefsListStore(app).getStringList("AUTODOWNLOADSELECTEDCATS").contains("nature.jpg"));

        settings.findViewById(R.id.change_time_tx).performClick();
        TimePickerDialog picker2 = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 13:05 is stored both as 12-hour text and as hour 13.
        picker2.updateTime(13, 5);
        picker2.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals("01:05 PM", prefs.getString("TIMEOFTHEDAYTEXT", ""));
        assertEquals(13, prefs.getInt("TIMEOFTHEDAYHOUR", 0));
    }

    private static CheckBox row(RecyclerView list, int position) {
        // Each category row's item view is itself the CheckBox.
        return (CheckBox) list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Indexes an image of Pictures/Many by its size alone, with no file behind it. */
    private void indexManyImage() {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, "Pictures/Many/");
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.WIDTH, 600);
        values.put(MediaStore.MediaColumns.HEIGHT, 1000);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    /** Under 500 paths every load rescans; 500 or more stay cached for 300 minutes. */
    @Test
    public void helperRescansSmallListsAndStaleCachesOnly() {
        // With two images indexed, the first scan finds 2 paths. Since 2 is under 500, each later
        // call rescans.
        for (int i = 0; i < 500; i++) {
            indexManyImage();
            if (i == 1) {
                chooseFolder("Pictures/Many");
                assertTrue(LiveWallpaperHelper.filesAvailable(app, prefs));
                assertEquals(2, LiveWallpaperHelper.getPathCount());
            }
        }
        // With 500 images indexed, the list of 2 triggers a rescan, which finds all 500.
        assertTrue(LiveWallpaperHelper.filesAvailable(app, prefs));
        assertEquals("a list under 500 rescans", 500, LiveWallpaperHelper.getPathCount());

        // The 501st image is not picked up, because a list of 500 paths stays cached.
        indexManyImage();
        assertTrue(LiveWallpaperHelper.filesAvailable(app, prefs));
        assertEquals("500 cached", 500, LiveWallpaperHelper.getPathCount());

        // A scan time 301 minutes ago is past the 300-minute limit, so the next call rescans and
        // finds 501 paths.
        prefs.edit().putString("LASTDATENTIMEILESSCANNED", DateTime.now().minusMinutes(301).toString()).apply();
        assertTrue(LiveWallpaperHelper.filesAvailable(app, prefs));
        assertEquals("a stale cache rescans", 501, LiveWallpaperHelper.getPathCount());
    }

    @Test
    public void helperWrapsPastTheLastPath() throws Exception {
        picture("Pictures/Mine", "a.jpg", 0xFF0000);
        Uri newest = picture("Pictures/Mine", "b.jpg", 0x00FF00);
        chooseFolder("Pictures/Mine");
        assertTrue(LiveWallpaperHelper.filesAvailable(app, prefs));
        // With two paths, two increments wrap back to index 0. Index 0 holds the newer picture,
        // b.jpg.
        LiveWallpaperHelper.incrementIndex(app, prefs);
        LiveWallpaperHelper.incrementIndex(app, prefs);
        assertEquals(newest.toString(), LiveWallpaperHelper.getCurrentPath());
        assertEquals(0, prefs.getInt("LASTWALLPAPERINDEX", -1));
    }

    @Test
    public void aTimeOfDayAlreadyPastIsBookedForTomorrow() {
        // UTC is set for both the Java and the Joda clocks so that the stored times compare
        // exactly.
        java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("UTC"));
        org.joda.time.DateTimeZone.setDefault(org.joda.time.DateTimeZone.UTC);
        DateTimeUtils.setCurrentMillisFixed(DateTime.parse("2026-03-10T14:30:00.000Z").getMillis());
        // At 14:30, 9:00 has already passed today, so the change is booked for 9:00 the next day.
        WallpaperTimePrefs.saveTimeOfDay(prefs.edit(), 9, 0);
        assertEquals(DateTime.parse("2026-03-11T09:00:00.000Z"), DateTime.parse(prefs.getString("TOBECAHNGEWALLTIMEOFTHEDAY", "")));
        // 18:45 is still ahead, so it stays on the same day.
        WallpaperTimePrefs.saveTimeOfDay(prefs.edit(), 18, 45);
        assertEquals(DateTime.parse("2026-03-10T18:45:00.000Z"), DateTime.parse(prefs.getString("TOBECAHNGEWALLTIMEOFTHEDAY", "")));
    }

    @Test
    public void fullPathJoinsTheVolumeAndTheTreePath() {
        // Two volumes are registered: the primary one, and a removable one whose fsUuid is
        // 1234-ABCD. Tree document IDs name a volume by "primary" or by its UUID.
        StorageManager storage = (StorageManager) app.getSystemService(Context.STORAGE_SERVICE);
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("primary", new File("/storage/emulated/0/"), "Internal",
                UserHandle.of(0), "mounted").setIsPrimary(true).build());
        shadowOf(storage).addStorageVolume(new StorageVolumeBuilder("public:8,1", new File("/storage/1234-ABCD"), "SD",
                UserHandle.of(0), "mounted").setFsUuid("1234-ABCD").setIsRemovable(true).build());
        String docs = "com.android.externalstorage.documents";
        // A trailing slash in the tree path is dropped from the result.
        assertEquals("/storage/emulated/0/Pictures/Walls", StorageUtils.getFullPath(DocumentsContract.buildTreeDocumentUri(docs, "primary:Pictures/Walls/"), app));
        assertEquals("/storage/1234-ABCD/Walls", StorageUtils.getFullPath(DocumentsContract.buildTreeDocumentUri(docs, "1234-ABCD:Walls"), app));
        // An empty tree path gives the volume root with no trailing slash.
        assertEquals("/storage/emulated/0", StorageUtils.getFullPath(DocumentsContract.buildTreeDocumentUri(docs, "primary:"), app));
        // A volume ID that matches no registered volume gives "/".
        assertEquals("/", StorageUtils.getFullPath(DocumentsContract.buildTreeDocumentUri(docs, "unknown:Walls"), app));
    }
}
