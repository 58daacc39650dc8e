/*
 * Concrete Room database for schema version 5, holding two tables: texts and tags.
 * createOpenHelper hands Room a delegate that creates the tables and the identity row for a new
 * file, drops them on destructive migration, and on open stores the handle and starts change
 * tracking. After a migration it checks each table's columns against the expected shape. The
 * invalidation tracker watches the same two tables, and each DAO is built lazily once per database
 * object.
 */
package com.quadetec.talk.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.database.dao.TagDao;
import app.database.dao.TagDaoImpl;
import app.database.dao.TextDao;
import app.database.dao.TextDaoImpl;

import androidx.room.DatabaseConfiguration;
import androidx.room.RoomOpenHelper;

import androidx.sqlite.db.SupportSQLiteOpenHelper;

public final class AppDatabase_Impl extends AppDatabase {
  private volatile TextDao _textDao;

  private volatile TagDao _tagDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
    // The 5 is the schema version this delegate handles; Room compares it with the version stored
    // in the file to decide between create, migrate and open.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(config, new RoomOpenHelper.Delegate(5) {
      @Override
      public void createAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_texts_room` (`text_title` TEXT NOT NULL, `text_detail` TEXT NOT NULL, `text_created_on` INTEGER NOT NULL, `text_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `table_tags_room` (`tag_text` TEXT NOT NULL, `tag_created_on` INTEGER NOT NULL, `tag_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        // Room's bookkeeping table: row 42 holds the identity hash, which must equal the first
        // hash passed to RoomOpenHelper below for the schema to be accepted.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b97ced44802b90db076aff0c594ed3c4')");
      }

      @Override
      public void dropAllTables(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped. The callbacks in mCallbacks are told afterwards.
        _db.execSQL("DROP TABLE IF EXISTS `table_texts_room`");
        _db.execSQL("DROP TABLE IF EXISTS `table_tags_room`");
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      @Override
      public void onCreate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Forwards creation to every registered callback, including AppDatabase's CALLBACK.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // The handle is stored before internalInitInvalidationTracker and the callbacks run, so they can use it.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
      }

      @Override
      public void onPreMigrate(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Drops any full-text-search sync triggers before migrations run, through Room's own
        // utility.
        androidx.room.util.DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(androidx.sqlite.db.SupportSQLiteDatabase _db) {
        // Expected shape of the texts table: each Column gives name, SQL type, NOT NULL, and
        // primary-key position, with 1 for the id and 0 for the other columns.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTableTextsRoom = new HashMap<String, androidx.room.util.TableInfo.Column>(4);
        _columnsTableTextsRoom.put("text_title", new androidx.room.util.TableInfo.Column("text_title", "TEXT", true, 0, null, 1));
        _columnsTableTextsRoom.put("text_detail", new androidx.room.util.TableInfo.Column("text_detail", "TEXT", true, 0, null, 1));
        _columnsTableTextsRoom.put("text_created_on", new androidx.room.util.TableInfo.Column("text_created_on", "INTEGER", true, 0, null, 1));
        _columnsTableTextsRoom.put("text_id", new androidx.room.util.TableInfo.Column("text_id", "INTEGER", true, 1, null, 1));
        final HashSet _foreignKeysTableTextsRoom = new HashSet(0);
        final HashSet _indicesTableTextsRoom = new HashSet(0);
        final androidx.room.util.TableInfo _infoTableTextsRoom = new androidx.room.util.TableInfo("table_texts_room", _columnsTableTextsRoom, _foreignKeysTableTextsRoom, _indicesTableTextsRoom);
        // The real table is read from the database and compared as a whole; any difference in
        // columns, keys or indices fails validation.
        final androidx.room.util.TableInfo _existingTableTextsRoom = androidx.room.util.TableInfo.read(_db, "table_texts_room");
        if (!_infoTableTextsRoom.equals(_existingTableTextsRoom)) {
          // A failed result carries both the expected and found table descriptions, so the error
          // shows exactly which column differs.
          return new RoomOpenHelper.ValidationResult(false, "table_texts_room(com.quadetec.talk.models.TextModel).\n"
                  + " Expected:\n" + _infoTableTextsRoom + "\n"
                  + " Found:\n" + _existingTableTextsRoom);
        }
        // The tags table is checked the same way, and only after the texts table has passed.
        final HashMap<String, androidx.room.util.TableInfo.Column> _columnsTableTagsRoom = new HashMap<String, androidx.room.util.TableInfo.Column>(3);
        _columnsTableTagsRoom.put("tag_text", new androidx.room.util.TableInfo.Column("tag_text", "TEXT", true, 0, null, 1));
        _columnsTableTagsRoom.put("tag_created_on", new androidx.room.util.TableInfo.Column("tag_created_on", "INTEGER", true, 0, null, 1));
        _columnsTableTagsRoom.put("tag_id", new androidx.room.util.TableInfo.Column("tag_id", "INTEGER", true, 1, null, 1));
        final HashSet _foreignKeysTableTagsRoom = new HashSet(0);
        final HashSet _indicesTableTagsRoom = new HashSet(0);
        final androidx.room.util.TableInfo _infoTableTagsRoom = new androidx.room.util.TableInfo("table_tags_room", _columnsTableTagsRoom, _foreignKeysTableTagsRoom, _indicesTableTagsRoom);
        final androidx.room.util.TableInfo _existingTableTagsRoom = androidx.room.util.TableInfo.read(_db, "table_tags_room");
        if (!_infoTableTagsRoom.equals(_existingTableTagsRoom)) {
          return new RoomOpenHelper.ValidationResult(false, "table_tags_room(com.quadetec.talk.models.TagModel).\n"
                  + " Expected:\n" + _infoTableTagsRoom + "\n"
                  + " Found:\n" + _existingTableTagsRoom);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "b97ced44802b90db076aff0c594ed3c4", "48bf59cab8652d1f9daa6963b4d45663");
    // The file name comes from the builder's configuration, so the helper opens the same file that
    // AppDatabase names.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context).name(config.name).callback(_openCallback).build();
    final SupportSQLiteOpenHelper _helper = config.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    // There are no shadow tables or views, so the maps are empty and only the two entity tables
    // are tracked for changes.
    return new androidx.room.InvalidationTracker(this, _shadowTablesMap, _viewTables, "table_texts_room","table_tags_room");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, because the deletes and VACUUM below block.
    super.assertNotMainThread();
    final androidx.sqlite.db.SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes run in one transaction, so either both tables are emptied or neither is; the
      // tables themselves stay in place.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `table_texts_room`");
      _db.execSQL("DELETE FROM `table_tags_room`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // A full WAL checkpoint is done before VACUUM. VACUUM runs only outside a transaction, since
      // SQLite refuses it inside one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    // Each DAO interface is mapped to the converter list that its implementation's getEmptyList
    // returns.
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TagDao.class, TagDaoImpl.getEmptyList());
    _typeConvertersMap.put(TextDao.class, TextDaoImpl.getEmptyList());
    return _typeConvertersMap;
  }

  @Override
  public Set getRequiredAutoMigrationSpecs() {
    // No auto-migrations are declared, so both the spec set and the migration list are empty.
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List getAutoMigrations(
      Map autoMigrationSpecsMap) {
    return new ArrayList<>();
  }

  /**
   * Volatile plus the second check under the lock ensures only one TextDaoImpl is ever built.
   * This lock on this is shared with getTagDao.
   */
  @Override
  public TextDao getTextDao() {
    if (_textDao != null) {
      return _textDao;
    } else {
      synchronized(this) {
        if(_textDao == null) {
          _textDao = new TextDaoImpl(this);
        }
        return _textDao;
      }
    }
  }

  @Override
  public TagDao getTagDao() {
    // Same lazy, once-only pattern as getTextDao: the first read is unlocked, and the null check
    // is repeated inside the lock before TagDaoImpl is built.
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDaoImpl(this);
        }
        return _tagDao;
      }
    }
  }
}
