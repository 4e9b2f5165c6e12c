/*
 * Implements GalleryDatabase for Room by building the SQLite open helper that creates, validates
 * and drops the album_info and categories tables at schema version 2. RoomOpenHelper calls the
 * delegate's hooks on create, migration and open, and uses the identity hashes passed with it to
 * judge whether the stored schema matches. Both tables are registered with the invalidation
 * tracker so observable queries refresh after writes. galleryDao lazily creates one DAO per
 * database object.
 */
package hd.uhd.amoled.wallpapers.best.quality.room;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class GalleryDatabase_Impl extends GalleryDatabase {
  private volatile GalleryDao galleryDaoInstance;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 2 is the schema version. The first hash passed after the delegate is the one
    // createAllTables writes to room_master_table, and the two must stay equal.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(2) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Must match the columns checked in onValidateSchema below, or every open fails validation.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `album_info` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `catname` TEXT, `uhd` TEXT, `viewcount` INTEGER NOT NULL, `favcount` INTEGER NOT NULL, `downloadcount` INTEGER NOT NULL, `editorschoice` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `categories` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `id` TEXT, `title` TEXT, `package_name` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // Room keeps its schema hash in a single row with the fixed id 42, and INSERT OR REPLACE
        // keeps that row unique.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '2b7bf539bbd26a3c076071f6adf8bdb4')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Reached on a destructive migration. Tables are dropped first and registered callbacks
        // are told afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `album_info`");
        _db.execSQL("DROP TABLE IF EXISTS `categories`");
        if (mCallbacks!= null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The open database is stored before the invalidation tracker is set up, because the
        // tracker works against it.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          final int _size = mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // No FTS tables are declared in this schema, so there are no FTS sync triggers of this
        // schema's own for this call to remove.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        // Column arguments are name, type, notNull, primary key position, default and origin. Only
        // _id has primary key position 1, and _id and the three count columns are NOT NULL,
        // exactly as in the CREATE statement.
        final HashMap<String, TableInfo.Column> _columnsAlbumInfo = new HashMap<String, TableInfo.Column>(8);
        _columnsAlbumInfo.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsAlbumInfo.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsAlbumInfo.put("catname", new TableInfo.Column("catname", "TEXT", false, 0, null, 1));
        _columnsAlbumInfo.put("uhd", new TableInfo.Column("uhd", "TEXT", false, 0, null, 1));
        _columnsAlbumInfo.put("viewcount", new TableInfo.Column("viewcount", "INTEGER", true, 0, null, 1));
        _columnsAlbumInfo.put("favcount", new TableInfo.Column("favcount", "INTEGER", true, 0, null, 1));
        _columnsAlbumInfo.put("downloadcount", new TableInfo.Column("downloadcount", "INTEGER", true, 0, null, 1));
        _columnsAlbumInfo.put("editorschoice", new TableInfo.Column("editorschoice", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysAlbumInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesAlbumInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoAlbumInfo = new TableInfo("album_info", _columnsAlbumInfo, _foreignKeysAlbumInfo, _indicesAlbumInfo);
        // Reads the schema actually present in the file. If a column there differed from the
        // expectation, for example a nullable viewcount, the comparison fails and this result
        // causes the open to fail.
        final TableInfo _existingAlbumInfo = TableInfo.read(_db, "album_info");
        if (! _infoAlbumInfo.equals(_existingAlbumInfo)) {
          // The failure text lists the expected and found table descriptions side by side so the
          // mismatch can be read directly.
          return new RoomOpenHelper.ValidationResult(false, "album_info(hd.uhd.amoled.wallpapers.best.quality.models.Gallery).\n"
                  + " Expected:\n" + _infoAlbumInfo + "\n"
                  + " Found:\n" + _existingAlbumInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsCategories = new HashMap<String, TableInfo.Column>(4);
        _columnsCategories.put("_id", new TableInfo.Column("_id", "INTEGER", true, 1, null, 1));
        _columnsCategories.put("id", new TableInfo.Column("id", "TEXT", false, 0, null, 1));
        _columnsCategories.put("title", new TableInfo.Column("title", "TEXT", false, 0, null, 1));
        _columnsCategories.put("package_name", new TableInfo.Column("package_name", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCategories = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCategories = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCategories = new TableInfo("categories", _columnsCategories, _foreignKeysCategories, _indicesCategories);
        final TableInfo _existingCategories = TableInfo.read(_db, "categories");
        if (! _infoCategories.equals(_existingCategories)) {
          return new RoomOpenHelper.ValidationResult(false, "categories(hd.uhd.amoled.wallpapers.best.quality.models.Category).\n"
                  + " Expected:\n" + _infoCategories + "\n"
                  + " Found:\n" + _existingCategories);
        }
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "2b7bf539bbd26a3c076071f6adf8bdb4", "dc26a35f77f2632e61ce46418a2a7ff2");
    final SupportSQLiteOpenHelper.Configuration.Builder _sqliteConfigBuilder = SupportSQLiteOpenHelper.Configuration.builder(config.context);
    _sqliteConfigBuilder.name(config.name);
    _sqliteConfigBuilder.callback(_openCallback);
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = _sqliteConfigBuilder.build();
    // The helper is built from the configured factory. The database file is opened when a readable
    // or writable database is first requested, not here.
    final SupportSQLiteOpenHelper _db = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _db;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // Both table names are tracked, so a write to either invalidates observers of queries that
    // read it.
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "album_info","categories");
  }

  @Override
  public void clearAllTables() {
    // Both DELETE statements share one transaction, so either both tables are emptied or neither
    // is. AUTOINCREMENT counters are not reset, so new rows continue after the highest _id ever
    // used.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      super.beginTransaction();
      _db.execSQL("DELETE FROM `album_info`");
      _db.execSQL("DELETE FROM `categories`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
    }
  }

  @Override
  public GalleryDao galleryDao() {
    // Double-checked locking on the volatile field, so callers after the first skip the lock and
    // all threads get the same DAO.
    if (galleryDaoInstance != null) {
      return galleryDaoInstance;
    } else {
      synchronized(this) {
        if(galleryDaoInstance == null) {
          galleryDaoInstance = new GalleryDao_Impl(this);
        }
        return galleryDaoInstance;
      }
    }
  }
}
