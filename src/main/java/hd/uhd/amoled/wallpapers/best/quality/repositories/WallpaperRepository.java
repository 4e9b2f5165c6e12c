/*
 * Wraps the Room gallery DAO taken from the GalleryDatabase singleton. Query methods pass straight
 * through: the LiveData ones deliver results once observed, and the count methods run their query
 * on the caller's thread. Clear and insert methods each start a new AsyncTask, so the database
 * write runs in the background and the method returns before it completes.
 */
package hd.uhd.amoled.wallpapers.best.quality.repositories;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDao;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDatabase;

import java.util.List;

public class WallpaperRepository {
    private GalleryDao wallpaperDao;

    public WallpaperRepository(Context context) {
        wallpaperDao = GalleryDatabase.getInstance(context).galleryDao();
    }

    public LiveData<List<Category>> getAllCategories() {
        return wallpaperDao.getAllCategories();
    }

    public LiveData<List<Wallpaper>> getMostDownloadedWallpapersByCategory(String categoryName) {
        return wallpaperDao.getMostDownloadedAlbumsByCategory(categoryName);
    }

    public LiveData<List<Wallpaper>> getMostFavoritedWallpapers() {
        return wallpaperDao.getMostFavoritedAlbums();
    }

    public LiveData<List<Wallpaper>> getMostViewedWallpapers() {
        return wallpaperDao.getMostViewedAlbums();
    }

    public LiveData<List<Wallpaper>> getEditorsChoiceWallpapers() {
        return wallpaperDao.getEditorsChoiceAlbums();
    }

    public LiveData<List<Wallpaper>> getRandomWallpapers() {
        return wallpaperDao.getRandomAlbums();
    }

    public LiveData<List<Wallpaper>> getMostDownloadedWallpapers() {
        return wallpaperDao.getMostDownloadedAlbums();
    }

    public LiveData<List<Wallpaper>> getRandomWallpapersByCategory(String categoryName) {
        return wallpaperDao.getRandomAlbumsByCategory(categoryName);
    }

    public LiveData<List<Wallpaper>> getMostFavoritedWallpapersByCategory(String categoryName) {
        return wallpaperDao.getMostFavoritedAlbumsByCategory(categoryName);
    }

    /**
     * Unlike the LiveData queries, this returns the count synchronously, so the caller decides
     * which thread runs the query.
     */
    public int getWallpaperCount() {
        return wallpaperDao.getAlbumCount();
    }

    public int getEditorsChoiceCount() {
        return wallpaperDao.getEditorsChoiceCount();
    }

    public int getWallpaperCountByCategory(String categoryName) {
        return wallpaperDao.getAlbumCountByCategory(categoryName);
    }

    public int getCategoryCount() {
        return wallpaperDao.getCategoryCount();
    }

    /**
     * Starts a background task running dao.deleteAllCategories and returns at once, without
     * waiting for the deletion.
     */
    public void clearCategories() {
        new ClearCategoriesTask(wallpaperDao).execute();
    }

    /**
     * Runs dao.deleteAllAlbums in the background.
     */
    public void clearWallpapers() {
        new ClearWallpapersTask(wallpaperDao).execute();
    }

    /**
     * Passes the Wallpaper to dao.insertAlbum off the calling thread.
     */
    public void insertWallpaper(Wallpaper wallpaper) {
        new InsertWallpaperTask(wallpaperDao).execute(wallpaper);
    }

    /**
     * Passes the Category to dao.insertCategory off the calling thread.
     */
    public void insertCategory(Category category) {
        new InsertCategoryTask(wallpaperDao).execute(category);
    }

    public LiveData<List<Wallpaper>> getMostViewedWallpapersByCategory(String categoryName) {
        return wallpaperDao.getMostViewedAlbumsByCategory(categoryName);
    }

    /**
     * Static nested tasks hold only the DAO, so a pending task keeps no reference to the
     * repository instance that started it.
     */
    private static class ClearCategoriesTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public ClearCategoriesTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteAllCategories();
            return null;
        }
    }

    /**
     * Same pattern as ClearCategoriesTask, deleting all wallpaper rows instead of categories.
     */
    private static class ClearWallpapersTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public ClearWallpapersTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteAllAlbums();
            return null;
        }
    }

    private static class InsertWallpaperTask extends AsyncTask<Wallpaper, Void, Void> {
        private GalleryDao dao;

        public InsertWallpaperTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Wallpaper... wallpapers) {
            // Only the first argument is used; insertWallpaper always passes exactly one
            // wallpaper.
            dao.insertAlbum(wallpapers[0]);
            return null;
        }
    }

    private static class InsertCategoryTask extends AsyncTask<Category, Void, Void> {
        private GalleryDao dao;

        public InsertCategoryTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Category... categories) {
            // Only the first argument is used; insertCategory always passes exactly one category.
            dao.insertCategory(categories[0]);
            return null;
        }
    }
}
