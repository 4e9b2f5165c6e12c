/*
 * Gives UI components a lifecycle-aware entry point to gallery data, forwarding each call
 * unchanged to a WallpaperRepository built from the application. The ViewModel's wallpaper names
 * correspond to the repository's wallpaper methods, and add maps to insert.
 */
package hd.uhd.amoled.wallpapers.best.quality.viewmodels;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.repositories.WallpaperRepository;

import java.util.List;

public class GalleryViewModel extends AndroidViewModel {
    /**
     * Created once in the constructor and kept for the ViewModel's lifetime, so all calls share
     * one repository.
     */
    private WallpaperRepository repository;

    public GalleryViewModel(Application application) {
        super(application);
        repository = new WallpaperRepository(application);

    }

    /**
     * Categories and wallpapers are cleared separately; clearing one leaves the other untouched.
     */
    public void clearCategories() {
        repository.clearCategories();
    }

    public void clearWallpapers() {
        repository.clearWallpapers();
    }

    /**
     * The returned LiveData is meant to be observed rather than read once.
     */
    public LiveData<List<Category>> getAllCategories() {
        return repository.getAllCategories();
    }

    public LiveData<List<Wallpaper>> getMostDownloadedWallpapersByCategory(String category) {
        return repository.getMostDownloadedWallpapersByCategory(category);
    }

    public LiveData<List<Wallpaper>> getMostViewedWallpapersByCategory(String category) {
        return repository.getMostViewedWallpapersByCategory(category);
    }

    public LiveData<List<Wallpaper>> getMostFavoritedWallpapersByCategory(String category) {
        return repository.getMostFavoritedWallpapersByCategory(category);
    }

    public LiveData<List<Wallpaper>> getRandomWallpapersByCategory(String category) {
        return repository.getRandomWallpapersByCategory(category);
    }

    public LiveData<List<Wallpaper>> getMostDownloadedWallpapers() {
        return repository.getMostDownloadedWallpapers();
    }

    public LiveData<List<Wallpaper>> getMostFavoritedWallpapers() {
        return repository.getMostFavoritedWallpapers();
    }

    public LiveData<List<Wallpaper>> getMostViewedWallpapers() {
        return repository.getMostViewedWallpapers();
    }

    public LiveData<List<Wallpaper>> getRandomWallpapers() {
        return repository.getRandomWallpapers();
    }

    /**
     * Counts come back as plain ints, so the caller waits until the repository produces the
     * number.
     */
    public int getCategoryCount() {
        return repository.getCategoryCount();
    }

    public int getEditorsChoiceCount() {
        return repository.getEditorsChoiceCount();
    }

    public int getWallpaperCount() {
        return repository.getWallpaperCount();
    }

    public int getWallpaperCountByCategory(String category) {
        return repository.getWallpaperCountByCategory(category);
    }

    /**
     * Adds go through the repository's insert methods.
     */
    public void addCategory(Category category) {
        repository.insertCategory(category);
    }

    public void addWallpaper(Wallpaper wallpaper) {
        repository.insertWallpaper(wallpaper);
    }
}
