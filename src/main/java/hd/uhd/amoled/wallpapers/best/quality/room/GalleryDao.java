package hd.uhd.amoled.wallpapers.best.quality.room;

import androidx.lifecycle.LiveData;

import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;

import java.util.List;

/**
 * Access to album_info and categories. LiveData methods deliver fresh lists as the tables change,
 * while the others run their query once on the calling thread.
 */
public interface GalleryDao {
    LiveData<List<Category>> getAllAlbums();

    List<Category> getAllAlbumsSync();

    LiveData<List<Wallpaper>> getAlbumsByCategory(String catname);

    LiveData<List<Wallpaper>> getTopAlbums();

    String getLatestId();

    LiveData<List<Wallpaper>> getRecentAlbums();

    LiveData<List<Wallpaper>> getFeaturedAlbums();

    LiveData<List<Wallpaper>> getFavoriteAlbums();

    LiveData<List<Wallpaper>> getAlbumsBySearch(String search);

    LiveData<List<Wallpaper>> getAllCategories();

    void insertAlbum(Category category);

    void insertCategory(Wallpaper wallpaper);


    void deleteAllAlbums();

    void deleteOldAlbums();

    public int getAlbumCount();

    int getFavoriteTotal();

    int getAlbumCountByCategory(String categoryName);

    LiveData<List<Wallpaper>> getAlbumsByBucket(String editorsChoice);

    LiveData<List<Wallpaper>> getAlbumsByTitle(String search);


    int getTotalAlbumCount();

    String getAlbumIdByName(String name);
}
