/*
 * Reads and writes two SQLite tables through Room: album_info rows map to Wallpaper and categories
 * rows map to Category. Each insert and each bulk delete runs in a transaction of its own, using
 * adapters and statements built once in the constructor. List queries return LiveData whose
 * callable reruns one pooled query every time its table is written. Count and random-id queries
 * run once on the caller's thread and release their query straight away. Every cursor is read by
 * looking up column indexes by name, then building one object per row and setting its rowId from
 * _id.
 */
package hd.uhd.amoled.wallpapers.best.quality.room;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

import hd.uhd.amoled.wallpapers.best.quality.model.Category;
import hd.uhd.amoled.wallpapers.best.quality.model.Wallpaper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

// Room DAO implementation over the album_info and categories tables.
public final class GalleryDao_Impl implements GalleryDao {
    /**
     * The synchronous methods call assertNotSuspendingTransaction on it before they block. The
     * LiveData methods do not, because their query runs later, when the LiveData is evaluated.
     */
    private final RoomDatabase database;
    private final EntityInsertionAdapter<Wallpaper> albumInfoInsertionAdapter;
    private final EntityInsertionAdapter<Category> categoryInsertionAdapter;
    /**
     * A SharedSQLiteStatement lends out one compiled statement, so each acquire needs a matching
     * release. The delete methods release theirs in finally.
     */
    private final SharedSQLiteStatement deleteAllAlbumsStatement;
    private final SharedSQLiteStatement deleteAllCategoriesStatement;

    /**
     * The insertion adapters and delete statements are built once per DAO and reused by every
     * call, so their SQL is compiled once rather than on each insert or delete.
     */
    public GalleryDao_Impl(RoomDatabase database) {
        this.database = database;
        this.albumInfoInsertionAdapter = new EntityInsertionAdapter<Wallpaper>(database) {
            @Override
            public String createQuery() {
                // A rowId of 0 is written as NULL through nullif, so SQLite assigns the _id when
                // that column is an integer primary key; any non-zero rowId is stored as given. OR
                // ABORT makes a constraint clash, such as a duplicate _id, throw and undo this
                // statement.
                return "INSERT OR ABORT INTO `album_info` (`_id`,`id`,`catname`,`uhd`,`viewcount`,`favcount`,`downloadcount`,`editorschoice`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Wallpaper wallpaper) {
                // Parameter indexes are 1-based and must follow the column order of the INSERT
                // text above; reordering either side writes values into the wrong columns without
                // any error.
                statement.bindLong(1, wallpaper.getRowId());
                // Null strings are bound with bindNull because the platform statement rejects a
                // null passed to bindString.
                if (wallpaper.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, wallpaper.getId());
                }
                if (wallpaper.getCatname() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, wallpaper.getCatname());
                }
                if (wallpaper.getUhd() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, wallpaper.getUhd());
                }
                // The int counts are bound with bindLong, which widens them without loss. They
                // need no null check because an int cannot be null.
                statement.bindLong(5, wallpaper.getViewcount());
                statement.bindLong(6, wallpaper.getFavcount());
                statement.bindLong(7, wallpaper.getDownloadcount());
                if (wallpaper.getEditorschoice() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, wallpaper.getEditorschoice());
                }
            }
        };
        this.categoryInsertionAdapter = new EntityInsertionAdapter<Category>(database) {
            @Override
            public String createQuery() {
                // Same nullif rule as album_info: a Category with rowId 0 gets an _id chosen by
                // SQLite, while a duplicate non-zero _id makes the insert abort with an exception.
                return "INSERT OR ABORT INTO `categories` (`_id`,`id`,`title`,`package_name`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, Category category) {
                // Binding order is 1 _id, 2 id, 3 title, 4 package_name, which matches the column
                // list in createQuery. Index 1 feeds nullif, so a Category that was never given
                // setRowId is stored with an _id chosen by SQLite.
                statement.bindLong(1, category.getRowId());
                if (category.getId() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, category.getId());
                }
                if (category.getTitle() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, category.getTitle());
                }
                // A null package name is stored as NULL. getCategoriesWithoutPackageSync then
                // never returns that row, because it matches only on = ''.
                if (category.getPackageName() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, category.getPackageName());
                }
            }
        };
        this.deleteAllAlbumsStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Has no WHERE clause, so every row is removed while the table and its schema stay
                // in place.
                return "DELETE FROM album_info";
            }
        };
        this.deleteAllCategoriesStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Clears every categories row and leaves album_info untouched.
                return "DELETE FROM categories";
            }
        };
    }

    @Override
    public LiveData<List<Wallpaper>> getMostDownloadedAlbums() {
        // The query is acquired once and shared by every rerun of the callable below, so it can
        // only be released when the callable itself is finalized, not at the end of each call.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info ORDER BY downloadcount DESC", 0);
        // The callable reruns every time the invalidation tracker reports a write to album_info,
        // so observers receive a fresh list after each insert or delete; the false flag means it
        // is not wrapped in a transaction.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                // Room rejects this query on the main thread unless main-thread queries are
                // allowed; LiveData evaluation runs it on a background executor.
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    // getColumnIndexOrThrow throws IllegalArgumentException when a column is
                    // absent, and the finally block still closes the cursor.
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    // cursor.getCount() presizes the list; an empty table gives an empty list,
                    // never null.
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    // moveToNext starts before the first row, so its first call lands on row one
                    // and the loop stops after the last row. An empty result skips the body and
                    // returns the presized empty list.
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        // rowId is set after construction because the Wallpaper constructor has no
                        // rowId parameter. _id is read with getInt, so it is held as a Java int.
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        arrayList.add(wallpaper);
                    }
                    // Returns a new list on every rerun. Observers get a fresh object each time
                    // and never see an earlier list change.
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Releasing here rather than in call() keeps the bound query usable for later
                // reruns; returning it to the pool earlier would let another DAO call reuse and
                // rebind it while this LiveData still depends on it.
                query.release();
            }
        });
    }

    @Override
    public LiveData<List<Category>> getAllCategories() {
        // Ordered by _id, so rows appear by id value; explicit ids inserted out of sequence are
        // not listed in the order they were inserted.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categories ORDER BY _id ASC", 0);
        // Watches only the categories table, so writes to album_info never rerun this query.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"categories"}, false, new Callable<List<Category>>() {
            @Override
            public List<Category> call() {
                // The false and null arguments ask DBUtil for no cursor copy and no cancellation
                // signal.
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
                    int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
                    // The list is presized from the row count, so filling it in the loop never has
                    // to grow it.
                    ArrayList<Category> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String title = cursor.getString(titleIndex);
                        String packageName = cursor.getString(packageNameIndex);
                        // The constructor takes id, title and package name in that order. Swapping
                        // two of these locals would store the wrong strings without any error.
                        Category category = new Category(id, title, packageName);
                        category.setRowId(cursor.getInt(rowIdIndex));
                        arrayList.add(category);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Like the other LiveData queries, the pooled query goes back only when this
                // callable is finalized, because every rerun binds nothing new and reuses it.
                query.release();
            }
        });
    }

    @Override
    public LiveData<List<Wallpaper>> getMostViewedAlbumsByCategory(String catnamePattern) {
        // The caller supplies any % or _ wildcards, and the argument is matched exactly as given.
        // SQLite LIKE ignores case only for ASCII letters.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info WHERE catname LIKE ? ORDER BY viewcount DESC", 1);
        // A null pattern is bound as SQL NULL, which makes LIKE evaluate to NULL for every row, so
        // the list comes back empty.
        if (catnamePattern == null) {
            query.bindNull(1);
        } else {
            // Bound once, before the LiveData exists, so every rerun matches the same pattern. For
            // example, 'nat%' matches catname values 'nature' and 'Nature' but not 'supernatural'.
            query.bindString(1, catnamePattern);
        }
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    // An empty list comes back when nothing matches, including a NULL pattern.
                    // Callers do not receive null.
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        // Reads _id last, after the other columns, but each value comes from its
                        // looked-up index, so the order of reads does not matter.
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        arrayList.add(wallpaper);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public void deleteAllCategories() {
        // Room throws here if this blocking call is made inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        // This method runs the shared DELETE FROM categories statement, so it clears the
        // categories table; album_info rows are cleared by deleteAllAlbums.
        SupportSQLiteStatement statement = this.deleteAllCategoriesStatement.acquire();
        // The delete and the commit share this transaction, so observers of categories see either
        // all rows or none, never a partly cleared table.
        this.database.beginTransaction();
        try {
            // endTransaction commits only if setTransactionSuccessful was reached; if the delete
            // throws, the transaction rolls back and the exception propagates to the caller.
            statement.executeUpdateDelete();
            // Without this call, endTransaction rolls back and the rows stay in place.
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // The compiled statement goes back to its shared holder after the transaction ends, on
            // success and on failure alike, so the next call can reuse it.
            this.deleteAllCategoriesStatement.release(statement);
        }
    }

    @Override
    public LiveData<List<Wallpaper>> getMostFavoritedAlbumsByCategory(String catnamePattern) {
        // Sorted by favcount with highest first; rows with equal favcount come back in no defined
        // order.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info WHERE catname LIKE ? ORDER BY favcount DESC", 1);
        // Same null handling as the other pattern queries: a NULL pattern makes LIKE never true,
        // and the list is empty.
        if (catnamePattern == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, catnamePattern);
        }
        // Registered on album_info only. A favcount change made by any write to that table reruns
        // the query and can reorder the list.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        // Each row becomes its own Wallpaper, so editing one object changes
                        // neither the table nor any other emitted list.
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        arrayList.add(wallpaper);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public void insertCategory(Category category) {
        // Checked before beginTransaction, so a call inside a suspending transaction is rejected
        // before this method begins a transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Inserts into the categories table; under OR ABORT a constraint violation throws from
            // here, and the finally block then ends the transaction without committing.
            this.categoryInsertionAdapter.insert(category);
            // Reached only if the insert returned normally. Otherwise endTransaction rolls the
            // insert back.
            this.database.setTransactionSuccessful();
        } finally {
            // Ends the transaction on success and on failure alike. On success the commit makes
            // album-free LiveData on categories rerun.
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<Wallpaper>> getRandomAlbumsByCategory(String catnamePattern) {
        // random() is evaluated again on every rerun, so any write to album_info reshuffles the
        // list that observers already show, even when the matching rows did not change.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info WHERE catname LIKE ? ORDER BY random()", 1);
        if (catnamePattern == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, catnamePattern);
        }
        // Both the pattern and the random() ordering are evaluated again on each rerun, so the
        // order changes while the matching set stays the same.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    // A NULL pattern gives zero rows here, and the loop then returns an empty
                    // list.
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        arrayList.add(wallpaper);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released only when the callable is finalized, as for the other LiveData queries.
                query.release();
            }
        });
    }

    @Override
    public int getAlbumCount() {
        // COUNT(*) always returns exactly one row, so the 0 fallback only covers a cursor that
        // unexpectedly has no rows.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT Count(*) FROM album_info", 0);
        // Called before the blocking query runs, so misuse inside a suspending transaction fails
        // before any read.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                // Column 0 is the only column of a COUNT(*) result. Example: a table with 120 rows
                // returns 120.
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            // Synchronous queries return the pooled query in finally right after use, unlike the
            // LiveData variants, which keep theirs for reruns.
            query.release();
        }
    }

    @Override
    public List<Category> getCategoriesWithoutPackageSync() {
        // Reads categories once, on the caller's thread, and is not refreshed on later writes. The
        // filter compares with =, so rows whose package_name is NULL never match.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM categories where package_name = '' ORDER BY _id ASC", 0);
        // Runs on the calling thread and blocks it until the cursor is read.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int titleIndex = CursorUtil.getColumnIndexOrThrow(cursor, "title");
            int packageNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "package_name");
            // Example: rows with package_name '', '' and 'abc' give a list of the first two,
            // ordered by _id.
            ArrayList<Category> arrayList = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                String id = cursor.getString(idIndex);
                String title = cursor.getString(titleIndex);
                String packageName = cursor.getString(packageNameIndex);
                Category category = new Category(id, title, packageName);
                category.setRowId(cursor.getInt(rowIdIndex));
                arrayList.add(category);
            }
            return arrayList;
        } finally {
            cursor.close();
            // The query returns to the pool after the cursor closes, on success or exception,
            // because this result is read once and never rerun.
            query.release();
        }
    }

    @Override
    public int getAlbumCountByCategory(String catnamePattern) {
        // A null pattern or one that matches nothing yields a count of 0, never an exception.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT Count(*) FROM album_info WHERE catname LIKE ?", 1);
        if (catnamePattern == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, catnamePattern);
        }
        this.database.assertNotSuspendingTransaction();
        // Runs the LIKE match once. Later writes to album_info do not update the returned number.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                // Example: for pattern 'a%' and catname rows 'abstract', 'art' and 'nature', the
                // count is 2.
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public int getCategoryCount() {
        // Counts rows in the categories table, not album_info.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT Count(*) FROM categories", 0);
        // Same order as the other counts: assert first, then the single blocking query.
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                // Returns the number of category rows, whatever their package_name.
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public LiveData<List<Wallpaper>> getEditorsChoiceAlbums() {
        // Only rows whose editorschoice is exactly 'yes' match: = compares case-sensitively under
        // the default collation, and NULL never matches.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info WHERE editorschoice = 'yes' ORDER BY random()", 0);
        // Tracks album_info, and the random() ordering makes each rerun emit the editors' choice
        // rows in a new order.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    // An empty table, or one with no 'yes' rows, yields an empty list.
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        // editorschoice is copied as read, so a row only ever arrives here with
                        // the value 'yes'.
                        arrayList.add(wallpaper);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released at finalization, like every LiveData query in this class.
                query.release();
            }
        });
    }

    @Override
    public void deleteAllAlbums() {
        // Checked before the statement is acquired and before the transaction starts.
        this.database.assertNotSuspendingTransaction();
        // Deletes every row of album_info in one transaction; LiveData queries on album_info then
        // rerun and emit empty lists.
        SupportSQLiteStatement statement = this.deleteAllAlbumsStatement.acquire();
        this.database.beginTransaction();
        try {
            // executeUpdateDelete returns the number of rows removed, and this method discards it.
            statement.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            // Hands the compiled DELETE back to its shared holder once the transaction has ended,
            // so the next deleteAllAlbums call reuses it.
            this.deleteAllAlbumsStatement.release(statement);
        }
    }

    @Override
    public LiveData<List<Wallpaper>> getMostViewedAlbums() {
        // Highest viewcount comes first, and rows with equal viewcount have no defined order
        // between them.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info ORDER BY viewcount DESC", 0);
        // Any write to album_info reruns this, including inserts of rows whose viewcount places
        // them anywhere in the list.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        // Each emitted list is a new ArrayList, independent of the lists this
                        // LiveData emitted earlier.
                        arrayList.add(wallpaper);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released at finalization, because every rerun uses this query.
                query.release();
            }
        });
    }

    @Override
    public String getRandomEditorsChoiceId() {
        // Picks one random matching id on each call, so repeated calls can return different ids.
        // Returns null when no row matches, and also when the chosen row's id column is NULL.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM album_info where editorschoice = 'yes' ORDER BY random() LIMIT 1", 0);
        this.database.assertNotSuspendingTransaction();
        // Runs the random pick once per call. Nothing is cached between calls.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                return cursor.getString(0);
            }
            // The result is null when no row has editorschoice exactly 'yes'.
            return null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public int getEditorsChoiceCount() {
        // Uses the same condition as getEditorsChoiceAlbums, so the count agrees with the size of
        // that list for a given table state.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT Count(*) FROM album_info WHERE editorschoice = 'yes'", 0);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                // The only column is COUNT(*). Example: 3 rows with 'yes', 2 with 'Yes' and 1 with
                // NULL give 3.
                return cursor.getInt(0);
            }
            return 0;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void insertAlbum(Wallpaper wallpaper) {
        // Rejects use inside a suspending transaction before this method starts its own
        // transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // Inserts into album_info; a constraint violation throws and nothing is committed,
            // while a successful insert triggers a rerun of every LiveData query on album_info.
            this.albumInfoInsertionAdapter.insert(wallpaper);
            // Marks the insert for commit. It is skipped when insert throws, and the row is then
            // discarded.
            this.database.setTransactionSuccessful();
        } finally {
            // Runs even when the insert throws, so this method does not leave its transaction
            // open.
            this.database.endTransaction();
        }
    }

    @Override
    public LiveData<List<Wallpaper>> getRandomAlbums() {
        // Unfiltered, so it returns every album_info row, in a new random order each time it is
        // evaluated.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info ORDER BY random()", 0);
        // Reruns on every album_info write, and because of random() the order changes even when no
        // row moved.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        // An empty table yields an empty list, and the LiveData still emits it.
                        arrayList.add(wallpaper);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released at finalization, like the other LiveData queries.
                query.release();
            }
        });
    }

    @Override
    public String getRandomAlbumIdByCategory(String catnamePattern) {
        // Returns one random id among the rows matching the pattern, or null when none match or
        // the pattern is null.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT id FROM album_info where catname like ? ORDER BY random() LIMIT 1", 1);
        // The pattern is bound before the query runs. A NULL pattern makes LIKE never true, so the
        // method returns null.
        if (catnamePattern == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, catnamePattern);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            if (cursor.moveToFirst()) {
                // LIMIT 1 leaves at most one row, so only the first row is read.
                return cursor.getString(0);
            }
            // No matching row: the caller receives null, not an empty string.
            return null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public LiveData<List<Wallpaper>> getMostFavoritedAlbums() {
        // Rows with equal favcount come back in no defined order, and a rerun after any album_info
        // write may order them differently.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info ORDER BY favcount DESC", 0);
        // Registered on album_info, so any insert or delete there reruns this query.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    // Presized from the cursor count. An empty table yields an empty list.
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        arrayList.add(wallpaper);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // Released at finalization, because each rerun reuses the bound query.
                query.release();
            }
        });
    }

    @Override
    public LiveData<List<Wallpaper>> getMostDownloadedAlbumsByCategory(String catnamePattern) {
        // Highest downloadcount first among rows matching the pattern. The NULL and wildcard rules
        // are the same as in the other catname LIKE queries.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM album_info WHERE catname LIKE ? ORDER BY downloadcount DESC", 1);
        if (catnamePattern == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, catnamePattern);
        }
        // Reruns on any album_info write, so an insert with a matching catname puts that row in
        // the next emitted list.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"album_info"}, false, new Callable<List<Wallpaper>>() {
            @Override
            public List<Wallpaper> call() {
                Cursor cursor = DBUtil.query(GalleryDao_Impl.this.database, query, false, null);
                try {
                    int rowIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
                    int catnameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "catname");
                    int uhdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "uhd");
                    int viewcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "viewcount");
                    int favcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "favcount");
                    int downloadcountIndex = CursorUtil.getColumnIndexOrThrow(cursor, "downloadcount");
                    int editorschoiceIndex = CursorUtil.getColumnIndexOrThrow(cursor, "editorschoice");
                    ArrayList<Wallpaper> arrayList = new ArrayList<>(cursor.getCount());
                    while (cursor.moveToNext()) {
                        String id = cursor.getString(idIndex);
                        String catname = cursor.getString(catnameIndex);
                        String uhd = cursor.getString(uhdIndex);
                        int viewcount = cursor.getInt(viewcountIndex);
                        int favcount = cursor.getInt(favcountIndex);
                        int downloadcount = cursor.getInt(downloadcountIndex);
                        String editorschoice = cursor.getString(editorschoiceIndex);
                        Wallpaper wallpaper = new Wallpaper(id, catname, uhd, viewcount, favcount, downloadcount, editorschoice);
                        wallpaper.setRowId(cursor.getInt(rowIdIndex));
                        // rowId comes from _id, so callers can tell rows apart even when two share
                        // the same id string.
                        arrayList.add(wallpaper);
                    }
                    return arrayList;
                } finally {
                    cursor.close();
                }
            }

            @Override
            protected void finalize() {
                // The pattern bound above stays in this pooled query until it is released here, at
                // finalization.
                query.release();
            }
        });
    }
}
