// Stand-in for the device: runs the app under Robolectric as Android would run it for a new user.
// It starts the backend stand-in and the launcher, presses Continue on the terms screen of a first
// run, lets the main looper run until the lists have loaded, writes a PNG of each screen it passes
// to target/screens/ and prints how many rows each list shows. Then the user saves the first
// wallpaper and picks the live wallpaper, whose engine draws from the user's folder onto a surface
// that is written out too. Run it with the README's command.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.WallpaperBackend;

import hd.uhd.amoled.wallpapers.best.quality.LiveWallpaperService;
import hd.uhd.amoled.wallpapers.best.quality.R;
import hd.uhd.amoled.wallpapers.best.quality.activities.ImageDisplayActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.MainActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.SplashScreenNew;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRunner {
    private static final String[] LISTS = {"gallery", "trending", "categories"};
    private final File screens = new File("target/screens");

    @Test
    public void run() throws Exception {
        WallpaperBackend.start();
        try {
            screens.mkdirs();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName(RuntimeEnvironment.getApplication(), SplashScreenNew.class.getName());
            final SplashScreenNew splash = Robolectric.buildActivity(SplashScreenNew.class, launcher).setup().get();
            final View terms = splash.findViewById(R.id.terms_n_policy_container);
            runUntil(20, () -> terms.getVisibility() == View.VISIBLE || splash.isFinishing());
            if (!splash.isFinishing()) {
                // The condition never holds, so this runs the looper for a fixed two seconds
                // before the shot.
                runUntil(2, () -> false);
                shoot(splash, "splash-terms");
                splash.findViewById(R.id.tx_continue).performClick();
            }
            // Under Robolectric, Continue only records the intent it starts, so MainActivity has
            // to be built here from that intent. On a device it would launch by itself.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            final MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            final ViewPager pager = main.findViewById(R.id.viewpager);
            runUntil(30, () -> rows(main, 0) > 0 && rows(main, 1) > 0 && rows(main, 2) > 0);
            for (int i = 0; i < LISTS.length; i++) {
                pager.setCurrentItem(i, false);
                final int tab = i;
                runUntil(10, () -> thumbnailsShown(main, tab));
                shoot(main, LISTS[i]);
                System.out.println(LISTS[i] + ": " + rows(main, i) + " rows");
            }
            showLiveWallpaper(main, pager);
        } finally {
            WallpaperBackend.stop();
        }
    }

    /** The user saves the first wallpaper, then picks the live wallpaper, which shows it. */
    private void showLiveWallpaper(MainActivity main, ViewPager pager) throws Exception {
        FakeMediaStore.install();
        pager.setCurrentItem(0, false);
        runUntil(5, () -> list(main, 0).findViewHolderForAdapterPosition(0) != null);
        list(main, 0).findViewHolderForAdapterPosition(0).itemView.performClick();
        // As with the splash, the click only records the viewer's intent, and the viewer is built
        // by hand.
        Intent viewerIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class, viewerIntent).setup().get();
        viewer.findViewById(R.id.btn_save).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.option_fhd).performClick();
        runUntil(20, () -> "Image Saved!".equals(ShadowToast.getTextOfLatestToast()));
        System.out.println("viewer: " + ShadowToast.getTextOfLatestToast());

        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        // The compositor's part: the engine draws onto a surface the size of the screen.
        View screen = main.getWindow().getDecorView();
        Bitmap surface = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        ReflectionHelpers.callInstanceMethod(engine, "drawOn", ClassParameter.from(Canvas.class, new Canvas(surface)));
        save(surface, "live-wallpaper");
        System.out.println("live wallpaper: shows " + ReflectionHelpers.getField(engine, "shownPath"));
    }

    private static RecyclerView list(MainActivity main, int tab) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getView() != null && fragment.getClass().getSimpleName().toLowerCase().startsWith(LISTS[tab])) {
                return fragment.getView().findViewById(R.id.recycler_view);
            }
        }
        return null;
    }

    private static int rows(MainActivity main, int tab) {
        RecyclerView list = list(main, tab);
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** True once every laid-out grid cell of the tab has its image. */
    private static boolean thumbnailsShown(MainActivity main, int tab) {
        RecyclerView list = list(main, tab);
        for (int i = 0; list != null && i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            if (cell instanceof ImageView && ((ImageView) cell).getDrawable() == null) {
                return false;
            }
        }
        return true;
    }

    /** Lets the main looper and the app's threads run until the condition holds or time is up. */
    private static void runUntil(int seconds, BooleanSupplier condition) throws InterruptedException {
        // Running out of time returns without failing, so the later steps go on from whatever
        // state was reached.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (System.currentTimeMillis() < end) {
            SystemClock.sleep(50);
            // SystemClock.sleep moves Robolectric's clock, so delayed posts come due. Posted work
            // runs only when the main looper is idled here, while Thread.sleep gives the app's own
            // threads and the backend real time.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(50);
        }
    }

    private void shoot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        save(bitmap, name);
    }

    private void save(Bitmap bitmap, String name) throws Exception {
        try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
