package com.quadetec.talk.database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.database.dao.TagDao;
import dao.TagDao_Impl;
import app.database.dao.TextDao;
import dao.TextDao_Impl;

import n0.g_2;
import n0.t_2;

import r0.h_2;

/**
 * Concrete database. Both DAOs are created lazily on first request and then reused.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile TextDao _textDao;

  private volatile TagDao _tagDao;

  @Override
  protected h_2 h(g_2 config) {
    // The version 5 given here must equal the target of every migration, which is 5.
    final t_2 _openCallback = new t_2(config, new t_2.b_2(5) {
      @Override
      public void a(r0.g_2 _db) {
        // Creates the version-5 tables on a fresh install. IF NOT EXISTS keeps this from failing
        // when the tables are already there.
        _db.o("CREATE TABLE IF NOT EXISTS `table_texts_room` (`text_title` TEXT NOT NULL, `text_detail` TEXT NOT NULL, `text_created_on` INTEGER NOT NULL, `text_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS `table_tags_room` (`tag_text` TEXT NOT NULL, `tag_created_on` INTEGER NOT NULL, `tag_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)");
        _db.o("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The hash written here is the same string passed as the first hash below. The two must
        // stay identical.
        _db.o("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'b97ced44802b90db076aff0c594ed3c4')");
      }

      @Override
      public void b(r0.g_2 _db) {
        // Only the two entity tables are dropped. The callbacks in h are told afterwards.
        _db.o("DROP TABLE IF EXISTS `table_texts_room`");
        _db.o("DROP TABLE IF EXISTS `table_tags_room`");
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).b(_db);
          }
        }
      }

      @Override
      public void c(r0.g_2 _db) {
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(r0.g_2 _db) {
        // The handle is stored before w and the callbacks run, so they can use it.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.w(_db);
        if (AppDatabase_Impl.this.h != null) {
          for (int _i = 0, _size = AppDatabase_Impl.this.h.size(); _i < _size; _i++) {
            AppDatabase_Impl.this.h.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(r0.g_2 _db) {
      }

      @Override
      public void f(r0.g_2 _db) {
        p0.b_2.a(_db);
      }

      // Compares each expected table with the one on disk. The first mismatch returns false with
      // both layouts in the message, so tags are checked only once texts pass.
      @Override
      public t_2.c_2 g(r0.g_2 _db) {
        final HashMap<String, p0.d_2.a_2> _columnsTableTextsRoom = new HashMap<String, p0.d_2.a_2>(4);
        _columnsTableTextsRoom.put("text_title", new p0.d_2.a_2("text_title", "TEXT", true, 0, null, 1));
        _columnsTableTextsRoom.put("text_detail", new p0.d_2.a_2("text_detail", "TEXT", true, 0, null, 1));
        _columnsTableTextsRoom.put("text_created_on", new p0.d_2.a_2("text_created_on", "INTEGER", true, 0, null, 1));
        // text_id is the only key column, at position 1. The other columns use 0.
        _columnsTableTextsRoom.put("text_id", new p0.d_2.a_2("text_id", "INTEGER", true, 1, null, 1));
        final HashSet _foreignKeysTableTextsRoom = new HashSet(0);
        final HashSet _indicesTableTextsRoom = new HashSet(0);
        final p0.d_2 _infoTableTextsRoom = new p0.d_2("table_texts_room", _columnsTableTextsRoom, _foreignKeysTableTextsRoom, _indicesTableTextsRoom);
        final p0.d_2 _existingTableTextsRoom = p0.d_2.a(_db, "table_texts_room");
        if (!_infoTableTextsRoom.equals(_existingTableTextsRoom)) {
          return new t_2.c_2(false, "table_texts_room(com.quadetec.talk.models.TextModel).\n"
                  + " Expected:\n" + _infoTableTextsRoom + "\n"
                  + " Found:\n" + _existingTableTextsRoom);
        }
        final HashMap<String, p0.d_2.a_2> _columnsTableTagsRoom = new HashMap<String, p0.d_2.a_2>(3);
        _columnsTableTagsRoom.put("tag_text", new p0.d_2.a_2("tag_text", "TEXT", true, 0, null, 1));
        _columnsTableTagsRoom.put("tag_created_on", new p0.d_2.a_2("tag_created_on", "INTEGER", true, 0, null, 1));
        // tag_id is the only key column of the tags table.
        _columnsTableTagsRoom.put("tag_id", new p0.d_2.a_2("tag_id", "INTEGER", true, 1, null, 1));
        final HashSet _foreignKeysTableTagsRoom = new HashSet(0);
        final HashSet _indicesTableTagsRoom = new HashSet(0);
        final p0.d_2 _infoTableTagsRoom = new p0.d_2("table_tags_room", _columnsTableTagsRoom, _foreignKeysTableTagsRoom, _indicesTableTagsRoom);
        final p0.d_2 _existingTableTagsRoom = p0.d_2.a(_db, "table_tags_room");
        if (!_infoTableTagsRoom.equals(_existingTableTagsRoom)) {
          return new t_2.c_2(false, "table_tags_room(com.quadetec.talk.models.TagModel).\n"
                  + " Expected:\n" + _infoTableTagsRoom + "\n"
                  + " Found:\n" + _existingTableTagsRoom);
        }
        return new t_2.c_2(true, null);
      }
    }, "b97ced44802b90db076aff0c594ed3c4", "48bf59cab8652d1f9daa6963b4d45663");
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(config.a).d(config.b).c(_openCallback).b();
    final h_2 _helper = config.c.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected androidx.room.d_2 g() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new androidx.room.d_2(this, _shadowTablesMap, _viewTables, "table_texts_room","table_tags_room");
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> q() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(TagDao.class, TagDao_Impl.emptyTexts());
    _typeConvertersMap.put(TextDao.class, TextDao_Impl.emptyTags());
    return _typeConvertersMap;
  }

  @Override
  public Set p() {
    final HashSet _autoMigrationSpecsSet = new HashSet<>();
    return _autoMigrationSpecsSet;
  }

  @Override
  public List j(
      Map autoMigrationSpecsMap) {
    return new ArrayList<>();
  }

  /**
   * Volatile plus the second check under the lock ensures only one TextDao_Impl is ever built.
   * This lock on this is shared with getTagDao.
   */
  @Override
  public TextDao getTextDao() {
    if (_textDao != null) {
      return _textDao;
    } else {
      synchronized(this) {
        if(_textDao == null) {
          _textDao = new TextDao_Impl(this);
        }
        return _textDao;
      }
    }
  }

  @Override
  public TagDao getTagDao() {
    if (_tagDao != null) {
      return _tagDao;
    } else {
      synchronized(this) {
        if(_tagDao == null) {
          _tagDao = new TagDao_Impl(this);
        }
        return _tagDao;
      }
    }
  }
}
