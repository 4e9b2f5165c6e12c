/*
 * Drives the two splash activities through Robolectric against WallpaperBackend and checks what
 * they store in the app's preferences, which activity they start next, and how they handle no
 * network, a bad ad array and a failing host. setUp resets the backend and the static app state
 * before each test. Each test then builds its activity and uses TestSupport.waitFor to run the
 * main looper until the background work shows a result. The next helper reads the started intent
 * from the activity's shadow, which removes it from the queue, so each expected start can be read
 * only once.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import backend.WallpaperBackend;

import com.unity3d.ads.metadata.MetaData;

import hd.uhd.amoled.wallpapers.best.quality.activities.MainActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.SplashScreen;
import hd.uhd.amoled.wallpapers.best.quality.activities.SplashScreenNew;
import hd.uhd.amoled.wallpapers.best.quality.utils.PrefsListStore;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J1 and J2: both splash screens against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SplashTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test so that hosts, the ad array, recorded requests and the database
        // singleton always start out the same.
        TestSupport.freshApp();
    }

    /**
     * Returns null when the activity has started nothing, so a test can assert that nothing opened
     * yet.
     */
    private static ComponentName next(android.app.Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent();
    }

    @Test
    public void firstRunStoresTheSettingsAndContinueOpensMain() {
        final SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        final View terms = splash.findViewById(R.id.terms_n_policy_container);
        // The terms container turning visible shows that the first-run fetch has finished and its
        // values are stored.
        TestSupport.waitFor("the terms screen", () -> terms.getVisibility() == View.VISIBLE);

        assertEquals(7, TestSupport.prefs().getInt("CURRENTDATABASEVERSION", 0));
        assertEquals(80, TestSupport.prefs().getInt("finterskiptime", 0));
        // The ad frequency list here is 1, 2, 3, not the resource fallback 2, 5, 9, 14, 20, so it
        // came from the backend's ad array.
        assertEquals(Arrays.asList(1, 2, 3), new PrefsListStore(splash).getIntList("ADFREQARRAY"));
        // Nothing may open until the terms are accepted.
        assertNull(next(splash));

        splash.findViewById(R.id.tx_continue).performClick();
        assertTrue(TestSupport.prefs().getBoolean("TERMSNPRIVACYACCEPTED", false));
        assertEquals(Boolean.TRUE, MetaData.getCommitted("gdpr.consent"));
        assertEquals(MainActivity.class.getName(), next(splash).getClassName());
    }

    @Test
    public void laterRunOpensMainStraightAway() {
        // With the terms already accepted, the splash skips the terms screen and finishes after
        // starting MainActivity.
        TestSupport.prefs().edit().putBoolean("TERMSNPRIVACYACCEPTED", true).apply();
        final SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        TestSupport.waitFor("MainActivity", () -> splash.isFinishing());
        assertEquals(MainActivity.class.getName(), next(splash).getClassName());
        assertEquals(View.GONE, splash.findViewById(R.id.terms_n_policy_container).getVisibility());
    }

    @Test
    public void noNetworkShowsTheDialogWhoseRetryLoads() {
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The real network info is kept so that it can be restored before the retry.
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        final SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        TestSupport.waitFor("the dialog", () -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(TestSupport.showsText(dialog.getWindow().getDecorView(), "No Internet Connection!"));
        // An empty request log shows that the splash checks connectivity before it fetches
        // anything.
        assertTrue(WallpaperBackend.requests().isEmpty());

        // The network is restored before the click so that the retry can reach the backend and end
        // on the terms screen.
        shadowOf(connectivity).setActiveNetworkInfo(network);
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        final View terms = splash.findViewById(R.id.terms_n_policy_container);
        TestSupport.waitFor("the terms screen", () -> terms.getVisibility() == View.VISIBLE);
        assertFalse(dialog.isShowing());
    }

    /** The server's adarray is stored sorted; a missing or bad one gives R.array.adtoshow. */
    @Test
    public void adArrayFallsBackToTheResourceWhenMissingOrBad() {
        // Covers no value at all plus two values the splash rejects; every case must store the
        // resource list 2, 5, 9, 14, 20.
        for (String adArray : new String[]{null, "1, 2", "4,x"}) {
            WallpaperBackend.setAdArray(adArray);
            final SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
            final View terms = splash.findViewById(R.id.terms_n_policy_container);
            TestSupport.waitFor("the terms screen", () -> terms.getVisibility() == View.VISIBLE);
            assertEquals(adArray, Arrays.asList(2, 5, 9, 14, 20), new PrefsListStore(splash).getIntList("ADFREQARRAY"));
            // Emptying the stored list keeps one round's result from being read as the next
            // round's.
            new PrefsListStore(splash).putIntList("ADFREQARRAY", new java.util.ArrayList<Integer>());
        }
    }

    @Test
    public void oldSplashStoresTheVersionThenOpensMain() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        // The old splash finishes itself once it has started MainActivity, so isFinishing marks
        // the end of its work.
        TestSupport.waitFor("MainActivity", splash::isFinishing);
        assertEquals(7, TestSupport.prefs().getInt("CURRENTDATABASEVERSION", 0));
        assertEquals(MainActivity.class.getName(), next(splash).getClassName());
    }

    @Test
    public void oldSplashOpensMainOnAnError() {
        // With this host down, the old splash still opens MainActivity but stores no database
        // version.
        WallpaperBackend.setDown("wallpapers-mirror.example");
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        TestSupport.waitFor("MainActivity", splash::isFinishing);
        assertFalse(TestSupport.prefs().contains("CURRENTDATABASEVERSION"));
        assertEquals(MainActivity.class.getName(), next(splash).getClassName());
    }
}
