/*
 * Pins down the small helpers behind the settings, the viewer and the splash: size and percent
 * formatting, recursive deletion, the colour filter, list storage in preferences, and the ad click
 * timer. Each test calls the helper directly under Robolectric, without building an activity, and
 * compares its output with fixed expected values. The click tracker test moves Joda-Time's clock
 * through DateTimeUtils, so tearDown puts the system clock back and later tests do not see a
 * frozen time.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;

import hd.uhd.amoled.wallpapers.best.quality.activities.SettingsActivity;
import hd.uhd.amoled.wallpapers.best.quality.utils.ColorFilterBuilder;
import hd.uhd.amoled.wallpapers.best.quality.utils.FacebookAdClickTracker;
import hd.uhd.amoled.wallpapers.best.quality.utils.PercentFormatter;
import hd.uhd.amoled.wallpapers.best.quality.utils.PrefsListStore;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The small rules the settings, the viewer and the splash rest on. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    @After
    public void tearDown() {
        DateTimeUtils.setCurrentMillisSystem();
    }

    @Test
    public void formatSizeUsesBase1024Units() {
        assertEquals("0 Bytes", SettingsActivity.formatSize(0));
        // A negative size is shown as zero instead of failing.
        assertEquals("0 Bytes", SettingsActivity.formatSize(-5));
        // Values below 1024 stay in bytes and use a grouping comma.
        assertEquals("1,023 Bytes", SettingsActivity.formatSize(1023));
        // 1536 / 1024 = 1.5, so a size between units keeps one decimal. In the next case 3 MB
        // shows no decimal because the value is whole.
        assertEquals("1.5 kB", SettingsActivity.formatSize(1536));
        assertEquals("3 MB", SettingsActivity.formatSize(3L * 1024 * 1024));
    }

    @Test
    public void deleteRecursiveRemovesTreesAndRefusesWhatIsNotThere() throws Exception {
        File root = Files.createTempDirectory("cache").toFile();
        new File(root, "a/b").mkdirs();
        new File(root, "a/b/c.bin").createNewFile();
        new File(root, "d.bin").createNewFile();
        // Succeeds only after the nested folder and both files are gone, leaving no root behind.
        assertTrue(SettingsActivity.deleteRecursive(root));
        assertFalse(root.exists());
        // A second call on the now missing folder, and a call with null, both return false.
        assertFalse(SettingsActivity.deleteRecursive(root));
        assertFalse(SettingsActivity.deleteRecursive(null));
    }

    @Test
    public void percentFormatterShowsWholePercentsOrAPlaceholder() {
        // 37 of 120 is 30.8 percent and shows as 30%, so the fraction is cut down rather than
        // rounded.
        assertEquals("30%", PercentFormatter.formatPercent(37, 120));
        assertEquals("100%", PercentFormatter.formatPercent(120, 120));
        // Zero progress, and 1 of 1000 (which truncates to 0 percent), both show the placeholder
        // instead of 0%.
        assertEquals("--/--", PercentFormatter.formatPercent(0, 120));
        assertEquals("--/--", PercentFormatter.formatPercent(1, 1000));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void colorFilterLightensTheDarkGreys() {
        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        // A white input lets each case read the filter's effect from the red channel of a single
        // pixel.
        white.eraseColor(Color.WHITE);
        Context context = RuntimeEnvironment.getApplication();
        int[][] cases = {{0xff282828, 0x86}, {0xff444444, 0x9d}, {0xff606060, 0xbd}, {0xff808080, 0x80}};
        for (int[] mapping : cases) {
            Bitmap filtered = ColorFilterBuilder.create(context).setColor(mapping[0]).setImage(white).getFilteredBitmap();
            // The filter colour in hex labels whichever case fails.
            assertEquals(Integer.toHexString(mapping[0]), mapping[1], Color.red(filtered.getPixel(1, 1)));
        }
    }

    @Test
    public void prefsListStoreRoundTrips() {
        PrefsListStore store = new PrefsListStore(RuntimeEnvironment.getApplication());
        // A key that was never stored reads as an empty list.
        assertTrue(store.getIntList("EMPTY").isEmpty());
        store.putIntList("INTS", new ArrayList<>(Arrays.asList(3, 1, 2)));
        assertEquals(Arrays.asList(3, 1, 2), store.getIntList("INTS"));
        // Names containing a space and a comma come back whole, so the stored form splits on
        // neither.
        store.putStringList("NAMES", new ArrayList<>(Arrays.asList("a b.jpg", "c,d.jpg")));
        assertEquals(Arrays.asList("a b.jpg", "c,d.jpg"), store.getStringList("NAMES"));
    }

    @Test
    public void facebookClickTrackerCountsSecondsSinceTheLastClick() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("tracker", Context.MODE_PRIVATE);
        long now = DateTime.parse("2026-03-10T12:00:00.000Z").getMillis();
        DateTimeUtils.setCurrentMillisFixed(now);
        FacebookAdClickTracker.recordClick("facebook", prefs);
        // A click 90.7 seconds ago counts as 90, so partial seconds are dropped.
        DateTimeUtils.setCurrentMillisFixed(now + 90_700);
        assertEquals(90, FacebookAdClickTracker.secondsSinceLastClick("facebook", prefs));
        // A clock set before the recorded click gives 0, not a negative count.
        DateTimeUtils.setCurrentMillisFixed(now - 5_000);
        assertEquals(0, FacebookAdClickTracker.secondsSinceLastClick("facebook", prefs));
        // A network with no recorded click reports 1,000,000 seconds.
        assertEquals(1_000_000, FacebookAdClickTracker.secondsSinceLastClick("unity", prefs));
        FacebookAdClickTracker.recordClick("unity", prefs);
        // After clicks on two networks there is still one entry, so both share a single stored
        // value.
        assertEquals(1, prefs.getAll().size());
    }
}
