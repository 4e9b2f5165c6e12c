/*
 * Serves wallpaper and category queries, counts and write operations to the UI by forwarding each
 * call to one WallpaperRepository built from the Application. The view model keeps no state beyond
 * that repository, so caching, refreshing and data loading are all decided there. List queries
 * return LiveData that callers observe for updates, while the count methods hand back plain ints.
 */
package hd.uhd.amoled.wallpapers.best.quality.viewmodel;

import android.app.Application;
import android.arch.lifecycle.AndroidViewModel;
import android.arch.lifecycle.LiveData;

import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.repository.WallpaperRepository;

import java.util.List;

public class GalleryViewModel extends AndroidViewModel {
    
    /**
     * Created once in the constructor and shared by every method, so it lives as long as the view
     * model, which survives configuration changes.
     */
    private WallpaperRepository repository;
    
    public GalleryViewModel(Application application) {
        super(application);
        // The Application rather than an Activity is passed, so the repository never keeps a
        // reference to a screen that may be destroyed.
        this.repository = new WallpaperRepository(application);
    }
    
    public LiveData<List<Wallpaper>> getWallpapersByColor(String color) {
        return repository.getWallpapersByColor(color);
    }
    
    public LiveData<List<Wallpaper>> searchWallpapers(String query) {
        return repository.searchWallpapers(query);
    }
    
    public LiveData<List<Category>> getCategories() {
        return repository.getCategories();
    }
    
    public LiveData<List<Wallpaper>> getWallpapersByCategory(String category) {
        return repository.getWallpapersByCategory(category);
    }
    
    public LiveData<List<Wallpaper>> getWallpapersByTag(String tag) {
        return repository.getWallpapersByTag(tag);
    }
    
    public LiveData<List<Wallpaper>> getPopular() {
        return repository.getPopular();
    }
    
    public LiveData<List<Wallpaper>> getLatest() {
        return repository.getLatest();
    }
    
    public LiveData<List<Wallpaper>> getTopRated() {
        return repository.getTopRated();
    }
    
    public LiveData<List<Wallpaper>> getRecent() {
        return repository.getRecent();
    }
    
    public LiveData<List<Wallpaper>> getFavorites() {
        return repository.getFavorites();
    }
    
    /**
     * Unlike the LiveData queries, these count methods return an int within the call itself,
     * giving a single snapshot with no later updates.
     */
    public int countWallpapers(String category) {
        return repository.countWallpapers(category);
    }
    
    public int getWallpaperCount() {
        return repository.getWallpaperCount();
    }
    
    public int getFavoriteCount() {
        return repository.getFavoriteCount();
    }
    
    public int getDownloadCount() {
        return repository.getDownloadCount();
    }
    
    public void addWallpaper(Wallpaper wallpaper) {
        repository.addWallpaper(wallpaper);
    }
    
    public void addCategory(Category category) {
        repository.addCategory(category);
    }
    
    public void refresh() {
        repository.refresh();
    }
    
    public void clearCache() {
        repository.clearCache();
    }
}
