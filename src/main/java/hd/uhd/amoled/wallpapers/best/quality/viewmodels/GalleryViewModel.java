package hd.uhd.amoled.wallpapers.best.quality.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.repositories.WallpaperRepository;

import java.util.List;

/**
 * Thin pass-through to one WallpaperRepository per ViewModel. Because the ViewModel survives
 * configuration changes, the repository outlives a recreated activity.
 */
public class GalleryViewModel extends AndroidViewModel {
    private WallpaperRepository repository;

    public GalleryViewModel(Application application) {
        super(application);
        repository = new WallpaperRepository(application);

    }

    public void clearAll() {
        repository.clearAll();
    }

    public void refreshAll() {
        repository.clearFavorites();
    }

    public LiveData<List<Category>> getAlbums() {
        return repository.getAllWallpapers();
    }

    public LiveData<List<Wallpaper>> getCategoriesByQuery(String query) {
        return repository.searchWallpapers(query);
    }

    public LiveData<List<Wallpaper>> getAlbumsByQuery(String query) {
        return repository.getWallpapersByCategory(query);
    }

    public LiveData<List<Wallpaper>> getAlbumsByName(String name) {
        return repository.getWallpapersBySubdirectory(name);
    }

    public LiveData<List<Wallpaper>> getAlbumsByType(String type) {
        return repository.getWallpapersByFolder(type);
    }

    public LiveData<List<Wallpaper>> getCategories() {
        return repository.getLatestWallpapers();
    }

    public LiveData<List<Wallpaper>> getFavorites() {
        return repository.getLatestWallpapers();
    }

    public LiveData<List<Wallpaper>> getTopRated() {
        return repository.getRecentWallpapers();
    }

    public LiveData<List<Wallpaper>> getRecent() {
        return repository.getTopWallpapers();
    }

    public LiveData<List<Wallpaper>> getFeatured() {
        return repository.getOtherWallpapers();
    }

    /**
     * The int counters return one value when called and do not update later, unlike the LiveData
     * getters.
     */
    public int getAlbumCount() {
        return repository.getDownloadCount();
    }

    public int getFavoriteCount() {
        return repository.getFavoriteCount();
    }

    public int getTotalCount() {
        return repository.getWallpaperCount();
    }

    public int getCountForCategory(String category) {
        return repository.getCountByFolder(category);
    }

    /**
     * Takes a Category while addCategory takes a Wallpaper, so pass the type each signature
     * declares.
     */
    public void addAlbum(Category album) {
        repository.insertFavorite(album);
    }

    public void addCategory(Wallpaper category) {
        repository.insertWallpaper(category);
    }
}
