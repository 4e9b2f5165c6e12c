/*
 * Gives the whole process one shared Room database stored in the file gallery_database, through
 * which the gallery DAO is reached.
 */
package hd.uhd.amoled.wallpapers.best.quality.room;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

public abstract class GalleryDatabase extends RoomDatabase {
    private static GalleryDatabase instance;

    public abstract GalleryDao galleryDao();


    /**
     * synchronized so that two threads calling first at the same time cannot each build an
     * instance.
     */
    public static synchronized GalleryDatabase getInstance(Context context) {
        if (instance == null) {
            RoomDatabase.Builder<GalleryDatabase> builder = Room.databaseBuilder(context, GalleryDatabase.class, "gallery_database");

            // Apply builder options before creating the singleton
            builder.allowMainThreadQueries();
            // When the stored schema version has no migration path, the tables are dropped and
            // recreated, losing every stored row.
            builder.fallbackToDestructiveMigration();
            instance = builder.build();

        }
        return instance;
    }


}
