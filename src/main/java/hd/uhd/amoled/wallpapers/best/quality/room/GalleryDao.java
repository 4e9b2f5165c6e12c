/*
 * Query and write operations over wallpaper categories and albums. Methods returning LiveData give
 * observable results, and the rest hand a value or count straight back to the caller.
 */
package hd.uhd.amoled.wallpapers.best.quality.room;

import androidx.lifecycle.LiveData;

import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;

import java.util.List;

public interface GalleryDao {
    /**
     * LiveData results are delivered again whenever the tracked tables change, so observers see
     * inserts and deletes without re-querying.
     */
    LiveData<List<Category>> getAllCategories();

    List<Category> getCategoriesWithoutPackageSync();

    LiveData<List<Wallpaper>> getMostViewedAlbumsByCategory(String catname);

    LiveData<List<Wallpaper>> getMostViewedAlbums();

    /**
     * Returns a single album id as a string rather than a full Wallpaper.
     */
    String getRandomEditorsChoiceId();

    LiveData<List<Wallpaper>> getMostFavoritedAlbums();

    LiveData<List<Wallpaper>> getRandomAlbums();

    LiveData<List<Wallpaper>> getEditorsChoiceAlbums();

    LiveData<List<Wallpaper>> getMostDownloadedAlbumsByCategory(String catname);

    LiveData<List<Wallpaper>> getMostDownloadedAlbums();

    void insertCategory(Category category);

    void insertAlbum(Wallpaper wallpaper);


    /**
     * Each delete empties one table only, so categories and albums are cleared independently.
     */
    void deleteAllCategories();

    void deleteAllAlbums();

    public int getAlbumCount();

    int getEditorsChoiceCount();

    int getAlbumCountByCategory(String categoryName);

    LiveData<List<Wallpaper>> getRandomAlbumsByCategory(String catname);

    LiveData<List<Wallpaper>> getMostFavoritedAlbumsByCategory(String catname);


    int getCategoryCount();

    String getRandomAlbumIdByCategory(String catname);
}
