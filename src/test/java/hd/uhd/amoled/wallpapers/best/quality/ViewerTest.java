/*
 * Drives ImageDisplayActivity through Robolectric against WallpaperBackend. The tests cover
 * opening it from the gallery, loading previews, saving or setting FHD and UHD images, retrying
 * across mirror hosts, and gating actions behind a Unity interstitial. setUp resets the app,
 * installs FakeMediaStore and registers adCounter, and tearDown removes adCounter so listeners do
 * not pile up across tests. open queues 36 wallpapers in WallpaperCache and builds the viewer at a
 * position. choose presses a button and then an option in the dialog it opens. The tests wait on
 * toasts and on the backend's request log to see the background downloads finish.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.WallpaperBackend;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

import hd.uhd.amoled.wallpapers.best.quality.activities.ImageDisplayActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.MainActivity;
import hd.uhd.amoled.wallpapers.best.quality.gallery.GalleryFragment;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.network.WallpaperCache;

import host.FakeMediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** J7 and J8: the viewer, its downloads from the backend stand-in and its ad gate. */
@RunWith(RobolectricTestRunner.class)
public class ViewerTest {
    /**
     * The four hosts the full-size downloads try; with all of them down, every attempt fails.
     */
    private static final String[] DOWN = {"wallpapers-main.example", "wallpapers-mirror.example",
            "www.wallpapers-main.example", "www.wallpapers-mirror.example"};
    private ImageDisplayActivity viewer;
    /**
     * Placement ids of the ads that started, in the order they started.
     */
    private final List<String> adsStarted = new ArrayList<>();
    private final IUnityAdsListener adCounter = new IUnityAdsListener() {
        public void onUnityAdsReady(String s) {
        }

        public void onUnityAdsStart(String s) {
            adsStarted.add(s);
        }

        public void onUnityAdsFinish(String s, UnityAds.FinishState state) {
        }

        public void onUnityAdsError(UnityAds.UnityAdsError error, String s) {
        }
    };

    @Before
    public void setUp() throws Exception {
        TestSupport.freshApp();
        FakeMediaStore.install();
        UnityAds.addListener(adCounter);
    }

    @After
    public void tearDown() {
        UnityAds.removeListener(adCounter);
    }

    private void open(int position) {
        List<Wallpaper> wallpapers = new ArrayList<>();
        for (int i = 1; i <= 36; i++) {
            // Names run from w01.jpg to w36.jpg, so position p shows wallpaper p+1 (position 4 is
            // w05.jpg). Each starts with a download count of 10.
            wallpapers.add(new Wallpaper(String.format("w%02d.jpg", i), "abstract.jpg", "yes", 0, 0, 10, "no"));
        }
        WallpaperCache.setPendingWallpapers(wallpapers);
        viewer = Robolectric.buildActivity(ImageDisplayActivity.class,
                new Intent().putExtra("ARRAYPOSITION", position)).setup().get();
    }

    /** Presses the save or set button, then the FHD or UHD choice. */
    private void choose(int button, int option) {
        viewer.findViewById(button).performClick();
        // The options dialog is taken as whichever dialog showed last, so this lookup must follow
        // the button click directly.
        Dialog options = ShadowDialog.getLatestDialog();
        options.findViewById(option).performClick();
    }

    private static File picture(String name) {
        // Files land under Pictures in the app's folder, named with a quality prefix before the
        // wallpaper name, as in _fhdw05.jpg.
        return new File(Environment.getExternalStorageDirectory(), "Pictures/"
                + RuntimeEnvironment.getApplication().getString(R.string.foldername) + "/" + name);
    }

    private static void waitForToast(String text) {
        // Only the latest toast is compared, so a test that needs the same text twice resets the
        // toasts first.
        TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static Bitmap deviceWallpaper() {
        return shadowOf(WallpaperManager.getInstance(RuntimeEnvironment.getApplication())).getBitmap(WallpaperManager.FLAG_SYSTEM);
    }

    @Test
    public void tapOpensTheViewerThereAndBackScrollsToItsPage() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fragment gallery = main.getSupportFragmentManager().getFragments().get(0);
        final RecyclerView grid = gallery.getView().findViewById(R.id.recycler_view);
        // Waits until the adapter holds all 46 items and position 4 has a bound view that can be
        // clicked.
        TestSupport.waitFor("the gallery", () -> grid.getAdapter().getItemCount() == 46
                && grid.findViewHolderForAdapterPosition(4) != null);
        grid.findViewHolderForAdapterPosition(4).itemView.performClick();

        // The intent is only peeked, because it is reused below to deliver the result back.
        Intent started = shadowOf(main).peekNextStartedActivityForResult().intent;
        assertEquals(ImageDisplayActivity.class.getName(), started.getComponent().getClassName());
        viewer = Robolectric.buildActivity(ImageDisplayActivity.class, started).setup().get();
        ViewPager pager = viewer.findViewById(R.id.view_pager);
        assertEquals(4, pager.getCurrentItem());
        assertTrue(gallery instanceof GalleryFragment);

        pager.setCurrentItem(20);
        // Finishing sets RESULT_OK and carries the page the viewer ended on, 20.
        viewer.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        Intent result = shadowOf(viewer).getResultIntent();
        assertEquals(20, result.getIntExtra("ARRAYPOSITION", 0));

        shadowOf(main).receiveResult(started, Activity.RESULT_OK, result);
        final GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        TestSupport.waitFor("the scroll", () -> {
            // SystemClock.sleep moves Robolectric's clock forward so the scroll can progress
            // between looper passes.
            android.os.SystemClock.sleep(16);
            // For page 20, the test expects the grid's first visible item to be 18.
            return layout.findFirstVisibleItemPosition() == 18;
        });
    }

    /** A preview whose first host is down loads from the next one. */
    @Test
    public void previewFallsBackToTheNextHost() {
        WallpaperBackend.setDown("mirror-b.example", "www.mirror-a.example");
        open(30);
        // Either accepted sequence starts at a down host and moves to its partner, which serves
        // the preview, so exactly two requests are made.
        TestSupport.waitFor("the preview", () -> TestSupport.hostsAsked("/images/thumb_HD/w30.jpg").size() == 2);
        List<String> asked = TestSupport.hostsAsked("/images/thumb_HD/w30.jpg");
        assertTrue(asked.toString(), asked.equals(Arrays.asList("mirror-b.example", "mirror-a.example"))
                || asked.equals(Arrays.asList("www.mirror-a.example", "www.mirror-b.example")));
    }

    @Test
    public void fhdSaveDownloadsTheFullHdImageIntoPictures() {
        open(4);
        choose(R.id.btn_save, R.id.option_fhd);
        waitForToast("Image Saved!");
        File saved = picture("_fhdw05.jpg");
        assertTrue(saved.exists());
        // A single request to the first host shows that a successful download tries no mirror.
        assertEquals(Arrays.asList("wallpapers-main.example"), TestSupport.hostsAsked("/images/Full_HD/w05.jpg"));
        // The save raises this wallpaper's download count in the viewer's own list from 10 to 11.
        assertEquals(11, ((List<Wallpaper>) ReflectionHelpers.getField(viewer, "wallpapers")).get(4).getDownloadcount());
    }

    @Test
    public void uhdSetMakesTheUhdImageTheDeviceWallpaper() {
        open(2);
        choose(R.id.btn_set, R.id.option_uhd);
        waitForToast("Wallpaper Set!");
        Bitmap wallpaper = deviceWallpaper();
        assertNotNull(wallpaper);
        // The device wallpaper holds the whole UHD image, 800 by 1400.
        assertEquals(800, wallpaper.getWidth());
        assertEquals(1400, wallpaper.getHeight());
        // AUTOSAVEIMAGE is not turned off here, so the file set as the wallpaper stays in
        // Pictures.
        assertTrue(picture("_uhdw03.jpg").exists());
    }

    @Test
    public void setWithoutAutoSaveRemovesTheDownloadedFile() {
        TestSupport.prefs().edit().putBoolean("AUTOSAVEIMAGE", false).apply();
        open(2);
        choose(R.id.btn_set, R.id.option_fhd);
        waitForToast("Wallpaper Set!");
        assertNotNull(deviceWallpaper());
        assertFalse(picture("_fhdw03.jpg").exists());
    }

    @Test
    public void aSavedCopyIsNotDownloadedAgain() {
        open(4);
        choose(R.id.btn_save, R.id.option_fhd);
        waitForToast("Image Saved!");
        // Clearing the log means any request seen afterwards came from the second save.
        WallpaperBackend.clearRequests();
        choose(R.id.btn_save, R.id.option_fhd);
        waitForToast("Image Already Exists!");
        assertTrue(TestSupport.hostsAsked("/images/Full_HD/w05.jpg").isEmpty());
    }

    /** Each quality walks its own mirrors, then the last again; the fifth failure gives up. */
    @Test
    public void failedDownloadsWalkTheMirrorsOfTheirQualityThenGiveUp() {
        WallpaperBackend.setDown(DOWN);
        open(0);
        for (String[] quality : new String[][]{{"Full_HD", "fhd"}, {"UHD", "uhd"}}) {
            // Resetting the toasts keeps the first quality's error toast from satisfying the
            // second quality's wait.
            ShadowToast.reset();
            choose(R.id.btn_save, quality[1].equals("fhd") ? R.id.option_fhd : R.id.option_uhd);
            waitForToast("Error Downloading Image! Report to Developer!");
            // Five tries per quality: the four hosts in order, then the last one again, with the
            // error shown on the fifth failure.
            assertEquals(quality[0], Arrays.asList("wallpapers-main.example", "wallpapers-mirror.example",
                    "www.wallpapers-main.example", "www.wallpapers-mirror.example", "www.wallpapers-mirror.example"),
                    TestSupport.hostsAsked("/images/" + quality[0] + "/w01.jpg"));
            // The retry counter is back at 0 after giving up, so the second quality starts its
            // walk from the first host.
            assertEquals(0, (int) ReflectionHelpers.getField(viewer, "downloadRetryCount"));
            assertFalse(picture("_" + quality[1] + "w01.jpg").exists());
        }
    }

    @Test
    public void aDueAdShowsOnceThenTheActionRunsOnce() {
        // An action count of 2 makes the next action due for an ad; afterwards the ad count is 1
        // and the action count is back to 0.
        TestSupport.prefs().edit().putInt("INTERSTITIALACTIONCOUNT", 2).apply();
        open(1);
        choose(R.id.btn_set, R.id.option_fhd);
        waitForToast("Wallpaper Set!");
        TestSupport.waitFor("the ad's end", () -> TestSupport.prefs().getInt("INTERSTITIALADCOUNT", 0) == 1);
        assertEquals(Arrays.asList(viewer.getString(R.string.unity_interstitial_id)), adsStarted);
        // A single toast shows the set action ran once, not both before and after the ad.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(0, TestSupport.prefs().getInt("INTERSTITIALACTIONCOUNT", -1));
    }

    /** A show error names no placement, only a message; the waiting action still runs. */
    @Test
    public void anAdThatFailsToShowStillRunsTheAction() throws Exception {
        open(4);
        choose(R.id.btn_save, R.id.option_fhd);
        waitForToast("Image Saved!");
        // Pairs of an action class and the ad listener class that wraps it. Both are loaded by
        // name and built by reflection around the viewer and SAVETOSDCARD.
        String[][] owners = {{"ImageDownloadListener", "ImageUnityAdsListener"},
                {"FhdSaveClickListener", "FhdUnityAdsListener"}, {"UhdSaveClickListener", "UhdUnityAdsListener"}};
        for (String[] names : owners) {
            Class<?> owner = Class.forName("hd.uhd.amoled.wallpapers.best.quality.activities." + names[0]);
            IUnityAdsListener listener = (IUnityAdsListener) ReflectionHelpers.callConstructor(
                    Class.forName("hd.uhd.amoled.wallpapers.best.quality.activities." + names[1]),
                    ClassParameter.from(owner, ReflectionHelpers.callConstructor(owner,
                            ClassParameter.from(ImageDisplayActivity.class, viewer), ClassParameter.from(String.class, "SAVETOSDCARD"))));
            ShadowToast.reset();
            // The error carries only a message and no placement, yet the waiting save must still
            // end with the Image Saved! toast.
            listener.onUnityAdsError(UnityAds.UnityAdsError.SHOW_ERROR, "Placement is not ready");
            assertEquals(names[1], "Image Saved!", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void proVersionSkipsTheAdAndRunsTheActionAtOnce() {
        // Pro users skip the ad even when one is due: no ad starts, no ad count is stored, and the
        // action count rises from 2 to 3.
        TestSupport.prefs().edit().putInt("INTERSTITIALACTIONCOUNT", 2).putBoolean("PROVERSIONPURCHASED", true).apply();
        open(1);
        choose(R.id.btn_set, R.id.option_fhd);
        waitForToast("Wallpaper Set!");
        assertTrue(adsStarted.isEmpty());
        assertEquals(0, TestSupport.prefs().getInt("INTERSTITIALADCOUNT", 0));
        assertEquals(3, TestSupport.prefs().getInt("INTERSTITIALACTIONCOUNT", 0));
    }
}
