/*
 * Checks under Robolectric that the app's screens start up. The new splash screen runs under the
 * AdLoader application and shows its database loading container. The main screen builds a
 * three-page pager and a list. The settings screen and the old splash screen open without failing.
 * Each test builds its activity through setup(), which takes it through create, start and resume.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import hd.uhd.amoled.wallpapers.best.quality.activities.MainActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.SettingsActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.SplashScreen;
import hd.uhd.amoled.wallpapers.best.quality.activities.SplashScreenNew;
import hd.uhd.amoled.wallpapers.best.quality.application.AdLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    @Test
    public void splashStartsUnderTheApplication() {
        SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class).setup().get();
        // The activity is built inside the application Robolectric creates, so this check confirms
        // that the manifest's application class is AdLoader.
        assertTrue(RuntimeEnvironment.getApplication() instanceof AdLoader);
        assertNotNull(splash.findViewById(R.id.database_loading_container));
        // Runs the tasks still posted to the main looper, so work queued during startup runs
        // within this test.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void mainShowsThreeTabs() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // The pager's adapter decides how many pages exist, so this checks the three-tab layout
        // without switching pages.
        assertEquals(3, pager.getAdapter().getCount());
        // The list is searched for only after pending main-looper tasks have run, since it exists
        // only in a page's view.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.recycler_view));
    }

    @Test
    public void settingsAndOldSplashOpen() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The cache section must be visible as soon as setup() returns, with no looper idling
        // first.
        assertEquals(View.VISIBLE, settings.findViewById(R.id.cachecontainer).getVisibility());
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        assertNotNull(splash.getWindow().getDecorView());
    }
}
