package hd.uhd.amoled.wallpapers.best.quality.repositories;

import android.content.Context;
import android.os.AsyncTask;

import androidx.lifecycle.LiveData;

import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDao;
import hd.uhd.amoled.wallpapers.best.quality.room.GalleryDatabase;

import java.util.List;

/**
 * Wraps GalleryDao: LiveData getters return the DAO's queries directly, count getters query on the
 * calling thread, and writes run on AsyncTask background threads.
 */
public class WallpaperRepository {
    private GalleryDao wallpaperDao;

    public WallpaperRepository(Context context) {
        wallpaperDao = GalleryDatabase.getInstance(context).galleryDao();
    }

    public LiveData<List<Category>> getAllWallpapers() {
        return wallpaperDao.getAllAlbums();
    }

    public LiveData<List<Wallpaper>> searchWallpapers(String query) {
        return wallpaperDao.getAlbumsBySearch(query);
    }

    public LiveData<List<Wallpaper>> getRecentWallpapers() {
        return wallpaperDao.getRecentAlbums();
    }

    public LiveData<List<Wallpaper>> getTopWallpapers() {
        return wallpaperDao.getTopAlbums();
    }

    public LiveData<List<Wallpaper>> getFavoriteWallpapers() {
        return wallpaperDao.getFavoriteAlbums();
    }

    public LiveData<List<Wallpaper>> getOtherWallpapers() {
        return wallpaperDao.getFeaturedAlbums();
    }

    public LiveData<List<Wallpaper>> getLatestWallpapers() {
        return wallpaperDao.getAllCategories();
    }

    public LiveData<List<Wallpaper>> getWallpapersByFolder(String folderName) {
        return wallpaperDao.getAlbumsByBucket(folderName);
    }

    public LiveData<List<Wallpaper>> getWallpapersBySubdirectory(String subdirectory) {
        return wallpaperDao.getAlbumsByTitle(subdirectory);
    }

    /**
     * Runs the query synchronously on the calling thread, unlike the LiveData getters.
     */
    public int getWallpaperCount() {
        return wallpaperDao.getAlbumCount();
    }

    public int getFavoriteCount() {
        return wallpaperDao.getFavoriteTotal();
    }

    public int getCountByFolder(String folderName) {
        return wallpaperDao.getAlbumCountByCategory(folderName);
    }

    public int getDownloadCount() {
        return wallpaperDao.getTotalAlbumCount();
    }

    /**
     * Fire and forget: returns before the delete runs, and LiveData observers see the change once
     * it finishes.
     */
    public void clearAll() {
        new ClearAllTask(wallpaperDao).execute();
    }

    /**
     * Runs dao.deleteOldAlbums in the background.
     */
    public void clearFavorites() {
        new ClearFaveTask(wallpaperDao).execute();
    }

    /**
     * Passes the Wallpaper to dao.insertCategory off the calling thread.
     */
    public void insertWallpaper(Wallpaper wallpaper) {
        new InsertWallpaperTask(wallpaperDao).execute(wallpaper);
    }

    /**
     * Passes the Category to dao.insertAlbum off the calling thread.
     */
    public void insertFavorite(Category category) {
        new InsertFaveTask(wallpaperDao).execute(category);
    }

    public LiveData<List<Wallpaper>> getWallpapersByCategory(String categoryName) {
        return wallpaperDao.getAlbumsByCategory(categoryName);
    }

    /**
     * Static nested tasks hold only the DAO, not the repository.
     */
    private static class ClearAllTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public ClearAllTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteAllAlbums();
            return null;
        }
    }

    private static class ClearFaveTask extends AsyncTask<Void, Void, Void> {
        private GalleryDao dao;

        public ClearFaveTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            dao.deleteOldAlbums();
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
            // Only the first argument is stored; calling execute with no argument throws on the
            // worker thread.
            dao.insertCategory(wallpapers[0]);
            return null;
        }
    }

    private static class InsertFaveTask extends AsyncTask<Category, Void, Void> {
        private GalleryDao dao;

        public InsertFaveTask(GalleryDao dao) {
            this.dao = dao;
        }

        @Override
        protected Void doInBackground(Category... categories) {
            dao.insertAlbum(categories[0]);
            return null;
        }
    }
}
