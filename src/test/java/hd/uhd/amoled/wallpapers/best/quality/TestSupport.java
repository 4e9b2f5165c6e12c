/*
 * Gives the Robolectric tests one place to reset static app state, reach the app's preferences and
 * Room database, seed the gallery, wait on background work, and inspect backend requests and
 * views. freshApp must run before a test builds any activity, because the database singleton and
 * LiveWallpaperHelper's fields are static and would otherwise carry over from test to test.
 * waitFor is how the tests advance the paused main looper while worker threads run. The other
 * helpers read the state it lets settle.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import backend.WallpaperBackend;

import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.network.LiveWallpaperHelper;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDao;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDatabase;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * What the tests share: the backend stand-in, a fresh database per test, and running the main
 * looper while the app's background threads work.
 */
final class TestSupport {
    private TestSupport() {
    }

    /** Starts the backend with every host up, and a database of this test's own. */
    static void freshApp() throws Exception {
        WallpaperBackend.start();
        // The no-argument calls undo whatever an earlier test set: setDown with no hosts leaves
        // every host up.
        WallpaperBackend.setDown();
        WallpaperBackend.setAdArray();
        WallpaperBackend.clearRequests();
        // Clearing the singleton field makes the next getInstance build a new database instead of
        // returning the last test's instance.
        ReflectionHelpers.setStaticField(GalleryDatabase.class, "instance", null);
        LiveWallpaperHelper.clearPaths();
        // Puts LiveWallpaperHelper's static index and count back to fixed values, so live
        // wallpaper tests do not depend on the order they run in.
        ReflectionHelpers.setStaticField(LiveWallpaperHelper.class, "currentIndex", 99999);
        ReflectionHelpers.setStaticField(LiveWallpaperHelper.class, "shownCount", 0);
        LiveWallpaperService.downloadReady = false;
    }

    static SharedPreferences prefs() {
        Context app = RuntimeEnvironment.getApplication();
        // Opens the preferences file named by R.string.pref_label, which is where the tests seed
        // and read the app's flags.
        return app.getSharedPreferences(app.getString(R.string.pref_label), Context.MODE_PRIVATE);
    }

    static GalleryDao dao() {
        return GalleryDatabase.getInstance(RuntimeEnvironment.getApplication()).galleryDao();
    }

    /** Stores count wallpapers whose view, favourite and download counts each order them apart. */
    static void fillRoom(final int count) {
        final GalleryDatabase db = GalleryDatabase.getInstance(RuntimeEnvironment.getApplication());
        // A single transaction keeps the inserts together instead of committing each one
        // separately.
        db.runInTransaction(new Runnable() {
            @Override
            public void run() {
                // The three counts are i, (i*7)%count and (i*13)%count. For count 10 and i = 3
                // they are 3, 1 and 9. When count shares no factor with 7 or 13, each column is a
                // permutation of 0 to count-1.
                for (int i = 0; i < count; i++) {
                    db.galleryDao().insertAlbum(new Wallpaper("r" + i + ".jpg", "abstract.jpg", "yes",
                            i, (i * 7) % count, (i * 13) % count, "no"));
                }
            }
        });
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, or fails after 30
     * seconds.
     */
    static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 30_000;
        while (true) {
            // Each pass runs the main looper tasks due within the next 16 ms of looper time, so
            // results posted from worker threads get delivered.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            if (condition.getAsBoolean()) {
                return;
            }
            // The deadline uses wall-clock time, not looper time, because the worker threads run
            // in real time.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting for " + what);
            }
            try {
                // The sleep gives worker threads time before the next pass. An interrupt fails the
                // test instead of being swallowed.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Requests the backend has had for this path, as their host names, oldest first. */
    static List<String> hostsAsked(String path) {
        List<String> hosts = new ArrayList<>();
        for (String request : WallpaperBackend.requests()) {
            if (request.endsWith(path)) {
                // Each recorded request is the host followed by the path, so the host is the text
                // before the first slash. Requests for other paths are skipped.
                hosts.add(request.substring(0, request.indexOf('/')));
            }
        }
        return hosts;
    }

    /** True when a shown view under root has exactly this text. */
    static boolean showsText(View root, String text) {
        // A hidden view hides its whole subtree, so the search stops there.
        if (root.getVisibility() != View.VISIBLE) {
            return false;
        }
        // contentEquals compares the characters of the CharSequence, so styled text matches on its
        // characters alone.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) {
            return true;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                if (showsText(((ViewGroup) root).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
