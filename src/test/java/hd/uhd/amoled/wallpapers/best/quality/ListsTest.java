/*
 * Tests the three lists of the main screen: gallery, trending and categories. Each test starts
 * MainActivity and waits until both the trending and the categories fragments are attached. The
 * lists are read through each fragment's RecyclerView adapter. WallpaperBackend records every
 * request by path and host, so a test can tell whether a list came from the server or from Room.
 * It can also tell which mirror hosts were tried and in what order. setUp sets the wanted database
 * version to 7 before any test runs, and storeCachedState fills Room to match that version.
 */
package hd.uhd.amoled.wallpapers.best.quality;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import backend.WallpaperBackend;

import hd.uhd.amoled.wallpapers.best.quality.activities.MainActivity;
import hd.uhd.amoled.wallpapers.best.quality.gallery.CategoriesFragment;
import hd.uhd.amoled.wallpapers.best.quality.gallery.GalleryFragment;
import hd.uhd.amoled.wallpapers.best.quality.gallery.TrendingFragment;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;

import java.util.Arrays;
import java.util.List;
import java.util.function.ToIntFunction;

import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.util.ReflectionHelpers;

/** J4 to J6: the three lists of the main screen against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Request paths that TestSupport.hostsAsked filters on. Each returns the hosts asked for that
     * path, in order.
     */
    private static final String GALLERY = "/scripts/short/get_gallery_array_GET.php";
    private static final String LATEST = "/scripts/short/get_latest_order.php";
    private static final String TRENDING = "/scripts/short/get_trending_order.php";
    private static final String CATEGORIES = "/scripts/get_categories.php";

    /**
     * The activity started by start(). The fragment helpers below need it and fail until start()
     * has run.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Gives each test fresh app state, so requests, preferences and Room contents do not carry
        // over between tests.
        TestSupport.freshApp();
        // CURRENTDATABASEVERSION is the version the lists expect. Room counts as usable only when
        // DATABASEVERSION matches it.
        TestSupport.prefs().edit().putInt("CURRENTDATABASEVERSION", 7).apply();
    }

    private void start() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        main = controller.get();
        // Both fragments must be attached before a test uses fragment(); otherwise it can return
        // null.
        TestSupport.waitFor("the tabs", () -> fragment(TrendingFragment.class) != null && fragment(CategoriesFragment.class) != null);
    }

    @SuppressWarnings("unchecked")
    private <T extends Fragment> T fragment(Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return (T) f;
            }
        }
        return null;
    }

    /**
     * Needs the fragment to be attached and its view to be created, or it throws a
     * NullPointerException.
     */
    private RecyclerView list(Class<? extends Fragment> type) {
        return fragment(type).getView().findViewById(R.id.recycler_view);
    }

    private int rows(Class<? extends Fragment> type) {
        RecyclerView.Adapter<?> adapter = list(type).getAdapter();
        // An adapter that is not set yet counts as zero rows, so waitFor can poll before the first
        // load.
        return adapter == null ? 0 : adapter.getItemCount();
    }

    private List<Wallpaper> shown(Class<? extends Fragment> type) {
        // Reads the adapter's private "items" list by reflection, so the rows can be checked in
        // the order they are shown.
        return ReflectionHelpers.getField(list(type).getAdapter(), "items");
    }

    /**
     * Passes when the counts never rise from one row to the next, so ties are allowed. An empty
     * list or a single row always passes.
     */
    private static void assertOrderedBy(String label, List<Wallpaper> wallpapers, ToIntFunction<Wallpaper> count) {
        for (int i = 1; i < wallpapers.size(); i++) {
            assertTrue(label + " at " + i, count.applyAsInt(wallpapers.get(i - 1)) >= count.applyAsInt(wallpapers.get(i)));
        }
    }

    /**
     * Builds a state that lets the lists skip the server. It stores 2500 wallpapers and 15
     * categories in Room. It sets DATABASEVERSION to 7, matching the version from setUp. The last
     * reload is recorded as five minutes ago, which lies past the 30-second window.
     */
    private void storeCachedState() {
        TestSupport.fillRoom(2500);
        for (int i = 0; i < 15; i++) {
            TestSupport.dao().insertCategory(new hd.uhd.amoled.wallpapers.best.quality.model.Category("c" + i + ".jpg", "Cat" + i, ""));
        }
        TestSupport.prefs().edit().putInt("DATABASEVERSION", 7)
                .putString("DATABASERELOADEDDATETIME", DateTime.now().minusMinutes(5).toString()).apply();
    }

    @Test
    public void galleryListsTheServerAndStoresItInRoom() {
        start();
        // 46 is the number of gallery entries WallpaperBackend serves. Any other count means the
        // list did not come from the server.
        TestSupport.waitFor("the gallery", () -> rows(GalleryFragment.class) == 46);
        // The server answer is written to Room: 46 wallpapers, plus 26 categories fetched during
        // the same load.
        TestSupport.waitFor("Room", () -> TestSupport.dao().getAlbumCount() == 46 && TestSupport.dao().getCategoryCount() == 26);
        // After a server load, the stored version equals the expected version, 7.
        assertEquals(7, TestSupport.prefs().getInt("DATABASEVERSION", 0));
    }

    @Test
    public void galleryShowsRoomWhenItHolds2500OfThisVersion() {
        storeCachedState();
        start();
        TestSupport.waitFor("the gallery", () -> rows(GalleryFragment.class) == 2500);
        // No host was asked for either the gallery or the latest order, so all 2500 rows came from
        // Room.
        assertTrue(TestSupport.hostsAsked(GALLERY).isEmpty());
        assertTrue(TestSupport.hostsAsked(LATEST).isEmpty());
    }

    /** Another version, or a reload under 30 s ago, goes to the server although Room is full. */
    @Test
    public void galleryCachedPathNeedsTheSameVersionAndNoRecentReload() {
        storeCachedState();
        // Version 8 no longer matches the stored 7, so the first load ignores the full Room and
        // shows the server's 46 rows.
        TestSupport.prefs().edit().putInt("CURRENTDATABASEVERSION", 8).apply();
        start();
        TestSupport.waitFor("the gallery", () -> rows(GalleryFragment.class) == 46);

        WallpaperBackend.clearRequests();
        // The versions now match again, but the reload time is now, which is inside the 30-second
        // window. So the next reload must go to the server once more.
        TestSupport.prefs().edit().putInt("CURRENTDATABASEVERSION", 7).putInt("DATABASEVERSION", 7)
                .putString("DATABASERELOADEDDATETIME", DateTime.now().toString()).apply();
        fragment(GalleryFragment.class).reload();
        TestSupport.waitFor("the gallery", () -> TestSupport.hostsAsked(GALLERY).size() == 1);
        // This reload asks for the gallery only; the categories are not requested again.
        assertTrue(TestSupport.hostsAsked(CATEGORIES).isEmpty());
    }

    @Test
    public void galleryTriesTheMirrorsInOrderThenOffersRetry() {
        // With the first host down, the gallery and latest-order requests together must show
        // exactly one failure followed by the mirror.
        WallpaperBackend.setDown("wallpaper-api.example");
        start();
        TestSupport.waitFor("the gallery", () -> rows(GalleryFragment.class) == 46);
        List<String> asked = TestSupport.hostsAsked(GALLERY);
        asked.addAll(TestSupport.hostsAsked(LATEST));
        assertEquals(Arrays.asList("wallpaper-api.example", "wallpaper-mirror.example"), asked);

        // With all four hosts down, the gallery path is asked of every host in turn. The expected
        // sequence has five entries, with the last host appearing twice, before the snackbar
        // shows.
        WallpaperBackend.setDown("wallpaper-api.example", "wallpaper-mirror.example",
                "www.wallpaper-api.example", "www.wallpaper-mirror.example");
        WallpaperBackend.clearRequests();
        fragment(GalleryFragment.class).reload();
        final View root = main.getWindow().getDecorView();
        TestSupport.waitFor("the snackbar", () -> TestSupport.showsText(root, "Server might be down. Please Try Again after few minutes!"));
        assertEquals(Arrays.asList("wallpaper-api.example", "wallpaper-mirror.example", "www.wallpaper-api.example",
                "www.wallpaper-mirror.example", "www.wallpaper-mirror.example"), TestSupport.hostsAsked(GALLERY));
        // The snackbar offers a retry action along with the server-down message.
        assertTrue(TestSupport.showsText(root, "Retry!"));
    }

    /** A second Reload while the first one's answer is still on its way lets that load finish. */
    @Test
    public void reloadDuringALoadLetsThatLoadFinish() {
        start();
        // Each entry pairs a list's fragment class with the row count the server gives it: 46, 46
        // and 26.
        Object[][] lists = {{GalleryFragment.class, 46}, {TrendingFragment.class, 46}, {CategoriesFragment.class, 26}};
        for (Object[] entry : lists) {
            Class<? extends Fragment> type = (Class<? extends Fragment>) entry[0];
            TestSupport.waitFor("the list", () -> rows(type) == (Integer) entry[1]);
            // Two reload presses in a row. The second arrives while the first request is still
            // pending, and the list must still end with its full count.
            fragment(type).onOptionsItemSelected(new RoboMenuItem(R.id.options_reload));
            fragment(type).onOptionsItemSelected(new RoboMenuItem(R.id.options_reload));
            TestSupport.waitFor(type.getSimpleName(), () -> rows(type) == (Integer) entry[1]);
        }
    }

    /** A list whose view is made again loads each entry once. */
    @Test
    public void aRecreatedListShowsEachEntryOnce() {
        start();
        Object[][] lists = {{GalleryFragment.class, GALLERY, 46}, {TrendingFragment.class, TRENDING, 46},
                {CategoriesFragment.class, CATEGORIES, 26}};
        for (Object[] entry : lists) {
            Fragment list = fragment((Class<? extends Fragment>) entry[0]);
            TestSupport.waitFor("the list", () -> rows(list.getClass()) == (Integer) entry[2]);
            WallpaperBackend.clearRequests();
            // Detaching and then attaching destroys and rebuilds the fragment's view. That starts
            // a fresh load into the same fragment instance.
            main.getSupportFragmentManager().beginTransaction().detach(list).commitNow();
            main.getSupportFragmentManager().beginTransaction().attach(list).commitNow();
            // Waits until exactly one request has gone out for this list and the fragment's
            // private "loading" flag has cleared. Only then is the load finished.
            TestSupport.waitFor("the new load", () -> TestSupport.hostsAsked((String) entry[1]).size() == 1
                    && !(Boolean) ReflectionHelpers.getField(list, "loading"));
            // Rows appended on top of the old ones would exceed the expected count, so an exact
            // match shows each entry appears once.
            assertEquals(list.getClass().getSimpleName(), entry[2], rows(list.getClass()));
        }
    }

    /** Chooses each of the trending menu's orders and checks the label and the order of rows. */
    private void chooseEachTrendingOrder(final int rowCount) {
        // Uses the fragment instance found once here; the menu choices below all go through it.
        TrendingFragment trending = fragment(TrendingFragment.class);
        TextView label = trending.getView().findViewById(R.id.trend_sortname_cat_name);
        // Each row holds a menu id, the label the header must then show, and the count that the
        // rows must be ordered by, in descending order.
        Object[][] choices = {
                {R.id.most_download, "Most Downloaded", (ToIntFunction<Wallpaper>) Wallpaper::getDownloadcount},
                {R.id.most_favorite, "Most Favorited", (ToIntFunction<Wallpaper>) Wallpaper::getFavcount},
                {R.id.most_viewed, "Most Viewed", (ToIntFunction<Wallpaper>) Wallpaper::getViewcount}};
        for (Object[] choice : choices) {
            // Waits for the list to be full both before and after the choice. That way the order
            // is checked only on a complete list.
            TestSupport.waitFor("the trending list", () -> rows(TrendingFragment.class) == rowCount);
            trending.onOptionsItemSelected(new RoboMenuItem((Integer) choice[0]));
            TestSupport.waitFor("the trending list", () -> rows(TrendingFragment.class) == rowCount);
            assertEquals(choice[1], label.getText().toString());
            assertOrderedBy((String) choice[1], shown(TrendingFragment.class), (ToIntFunction<Wallpaper>) choice[2]);
        }
    }

    @Test
    public void trendingOrderFollowsTheChosenLabel() {
        start();
        chooseEachTrendingOrder(46);
        assertEquals("www.api-one.example", TestSupport.hostsAsked(TRENDING).get(0));
    }

    @Test
    public void trendingCachedOrderFollowsTheChosenLabel() {
        storeCachedState();
        start();
        chooseEachTrendingOrder(2500);
        // With Room full, every ordering is produced from Room and no trending request is made.
        assertTrue(TestSupport.hostsAsked(TRENDING).isEmpty());
    }

    @Test
    public void categoriesListSearchAndReload() {
        start();
        TestSupport.waitFor("the categories", () -> rows(CategoriesFragment.class) == 26);
        ((ViewPager) main.findViewById(R.id.viewpager)).setCurrentItem(2);
        final Toolbar toolbar = main.findViewById(R.id.toolbar);
        TestSupport.waitFor("the search box", () -> toolbar.getMenu().findItem(R.id.options_search) != null);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.options_search).getActionView();
        // setQuery with submit false still filters the list as the text changes. Each of these two
        // names matches exactly one of the 26 categories.
        search.setQuery("Dark Sky", false);
        assertEquals(1, rows(CategoriesFragment.class));
        search.setQuery("Material Design", false);
        assertEquals(1, rows(CategoriesFragment.class));
        // An empty query brings back all 26 rows.
        search.setQuery("", false);
        assertEquals(26, rows(CategoriesFragment.class));

        WallpaperBackend.clearRequests();
        // Reload fetches the categories once more, and the list ends at its full 26 rows.
        fragment(CategoriesFragment.class).onOptionsItemSelected(new RoboMenuItem(R.id.options_reload));
        TestSupport.waitFor("the categories", () -> TestSupport.hostsAsked(CATEGORIES).size() == 1 && rows(CategoriesFragment.class) == 26);
    }

    @Test
    public void categoriesComeFromRoomWhenItHolds15() {
        storeCachedState();
        start();
        // The 15 categories stored in Room are shown instead of the server's 26.
        TestSupport.waitFor("the categories", () -> rows(CategoriesFragment.class) == 15);
        assertTrue(TestSupport.hostsAsked(CATEGORIES).isEmpty());
    }
}
