/*
 * Opens a series of dialogs and screens under three themes, draws each into a bitmap with
 * Robolectric's native graphics, and checks that every visible label and clickable link stands out
 * from the colour behind it. The test method drives the screens and hands each one to check, which
 * draws it and walks the view tree through checkLabels. Failures collect in unreadable instead of
 * throwing, so one run reports every unreadable label across all themes. The fixed screen size and
 * density keep the pixel layout the same on every run.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import hd.uhd.amoled.wallpapers.best.quality.activities.ImageDisplayActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.LiveWallpaperSettingsActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.SettingsActivity;
import hd.uhd.amoled.wallpapers.best.quality.activities.SplashScreenNew;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.network.WallpaperCache;
import hd.uhd.amoled.wallpapers.best.quality.utils.ThemePreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** The dialogs and buttons of J1, J8, J9 and J12, drawn in a dark, a white and a dark red theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThemeContrastTest {
    /**
     * Holds one "screen: label" entry per failure. The assertion at the end compares it with an
     * empty list, so the failure message names all of them.
     */
    private final List<String> unreadable = new ArrayList<>();

    @Test
    public void everyLabelAndLinkReadsOnWhatLiesBehindIt() throws Exception {
        TestSupport.freshApp();
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo network = connectivity.getActiveNetworkInfo();
        for (String theme : new String[]{"BlackBlueTheme", "WhiteTheme", "DarkRedTheme"}) {
            // The theme is stored before the activities are built, so each one is drawn in it.
            new ThemePreferences(app).setTheme(theme);
            // Removing the network makes the splash show its no-network dialog. The network is
            // restored right after the check so the other screens can load.
            shadowOf(connectivity).setActiveNetworkInfo(null);
            Robolectric.buildActivity(SplashScreenNew.class).setup();
            checkDialog(theme + " no-network dialog");
            shadowOf(connectivity).setActiveNetworkInfo(network);

            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            settings.showThemeChooser();
            checkDialog(theme + " theme chooser");
            settings.findViewById(R.id.personalise_pref_container).performClick();
            checkDialog(theme + " consent sheet");

            // The viewer reads its list from WallpaperCache, so one wallpaper is queued before the
            // viewer is built at position 0.
            WallpaperCache.setPendingWallpapers(Collections.singletonList(new Wallpaper("w01.jpg", "abstract.jpg", "yes", 0, 0, 10, "no")));
            ImageDisplayActivity viewer = Robolectric.buildActivity(ImageDisplayActivity.class,
                    new Intent().putExtra("ARRAYPOSITION", 0)).setup().get();
            viewer.findViewById(R.id.btn_save).performClick();
            checkDialog(theme + " options");
            // Called by reflection to get the progress dialog on screen.
            ReflectionHelpers.callInstanceMethod(viewer, "showLoadingDialog");
            TestSupport.waitFor("a frame", () -> true);
            TextView percent = ShadowDialog.getLatestDialog().findViewById(R.id.download_percent);
            // The full "100%" text is set before drawing, so the line-count and width checks below
            // test the layout with that text.
            percent.setText("100%");
            View bar = checkDialog(theme + " progress").findViewById(R.id.download_progress);
            assertEquals(theme, 1, percent.getLineCount());
            assertTrue(theme, bar.getWidth() > percent.getWidth());

            check(theme + " live wallpaper settings", Robolectric.buildActivity(LiveWallpaperSettingsActivity.class)
                    .setup().get().getWindow().getDecorView());
        }
        assertEquals(new ArrayList<String>(), unreadable);
    }

    /** Checks the dialog shown last, then closes it. */
    private Dialog checkDialog(String screen) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        check(screen, dialog.getWindow().getDecorView());
        dialog.dismiss();
        return dialog;
    }

    /**
     * Draws the window, then compares each shown label's text, and each link in it, with the
     * colour that covers most of the label: they must differ by a contrast ratio of 4.5 or more.
     */
    private void check(String screen, View root) {
        TestSupport.waitFor("a frame", () -> true);
        // The bitmap size comes from the laid-out root, so the frame run above must come first;
        // createBitmap throws on a zero width or height.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        checkLabels(screen, root, root, bitmap);
    }

    private void checkLabels(String screen, View root, View view, Bitmap bitmap) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        int[] at = new int[2];
        int[] origin = new int[2];
        view.getLocationInWindow(at);
        root.getLocationInWindow(origin);
        // The offset is taken from the root, so it indexes the bitmap the root was drawn into.
        int left = at[0] - origin[0];
        int top = at[1] - origin[1];
        // Only labels with text that lie wholly inside the bitmap are sampled. Others are skipped,
        // but the walk still goes on below them.
        if (view instanceof TextView && ((TextView) view).length() > 0 && left >= 0 && top >= 0
                && left + view.getWidth() <= bitmap.getWidth() && top + view.getHeight() <= bitmap.getHeight()) {
            Map<Integer, Integer> colours = new HashMap<>();
            for (int y = top; y < top + view.getHeight(); y++) {
                for (int x = left; x < left + view.getWidth(); x++) {
                    // Alpha is forced to opaque so that colours differing only in alpha count as
                    // one.
                    colours.merge(bitmap.getPixel(x, y) | 0xFF000000, 1, Integer::sum);
                }
            }
            // The colour that covers the most pixels in the label's box is taken as its
            // background.
            int background = Collections.max(colours.entrySet(), Map.Entry.comparingByValue()).getKey();
            // The label passes if any colour in its box reaches 4.5 against that background. The
            // score starts at 1, the ratio of a colour with itself.
            double text = 1;
            for (int colour : colours.keySet()) {
                text = Math.max(text, contrast(colour, background));
            }
            CharSequence label = ((TextView) view).getText();
            if (text < 4.5) {
                unreadable.add(screen + ": " + label);
            }
            if (label instanceof Spanned) {
                // Each link's colour is read from the paint its span sets up, not sampled from
                // pixels.
                for (ClickableSpan link : ((Spanned) label).getSpans(0, label.length(), ClickableSpan.class)) {
                    TextPaint paint = new TextPaint();
                    link.updateDrawState(paint);
                    if (contrast(paint.getColor(), background) < 4.5) {
                        unreadable.add(screen + ": the link in " + label);
                    }
                }
            }
        }
        // Children are visited whether or not this view was itself checked, so nested labels are
        // reached too.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            checkLabels(screen, root, ((ViewGroup) view).getChildAt(i), bitmap);
        }
    }

    /**
     * Lighter luminance over darker, each plus 0.05, so argument order does not matter. Black
     * against white gives 1.05 / 0.05 = 21.
     */
    private static double contrast(int first, int second) {
        double a = luminance(first) + 0.05;
        double b = luminance(second) + 0.05;
        return Math.max(a, b) / Math.min(a, b);
    }

    /**
     * Mid grey 128 scales to 0.502 and becomes ((0.502+0.055)/1.055)^2.4 ≈ 0.216 per channel, so
     * its luminance is about 0.216. Against white that gives 1.05 / 0.266 ≈ 3.9, which fails the
     * 4.5 bar.
     */
    private static double luminance(int colour) {
        double[] channels = {Color.red(colour), Color.green(colour), Color.blue(colour)};
        for (int i = 0; i < 3; i++) {
            // Channels are scaled to 0 to 1 and linearised: values up to 0.03928 are divided by
            // 12.92, and the rest follow the 2.4 power curve.
            double c = channels[i] / 255;
            channels[i] = c <= 0.03928 ? c / 12.92 : Math.pow((c + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * channels[0] + 0.7152 * channels[1] + 0.0722 * channels[2];
    }
}
