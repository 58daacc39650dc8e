package app.database.dao;

import android.database.Cursor;

import entity.TagEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import n0.i_2;
import n0.j_2;
import n0.r_2;
import n0.u_2;
import n0.x_2;

import r0.k_2;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDaoImpl implements TagDao {
  private final r_2 database;

  private final j_2 insertAdapter;

  private final j_2 insertAbortAdapter;

  private final i_2 deleteAdapter;

  private final i_2 updateAdapter;

  private final x_2 deleteAllAdapter;

  public TagDaoImpl(final r_2 database) {
    this.database = database;
    this.insertAdapter = new j_2(database) {
      @Override
      protected String e() {
        // nullif stores an id of 0 as NULL instead of a literal 0. OR REPLACE deletes any
        // conflicting row before inserting.
        return "INSERT OR REPLACE INTO `table_tags_room` (`tag_text`,`tag_created_on`,`tag_id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final TagEntity tag = (TagEntity) entity;
        statement.p(1, tag.getText());
        statement.N(2, tag.getCreatedOn());
        statement.N(3, tag.getId());
      }
    };
    this.insertAbortAdapter = new j_2(database) {
      @Override
      protected String e() {
        // Same binding as insertAdapter, but a conflict fails the statement instead of replacing
        // the row.
        return "INSERT OR ABORT INTO `table_tags_room` (`tag_text`,`tag_created_on`,`tag_id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final TagEntity tag = (TagEntity) entity;
        statement.p(1, tag.getText());
        statement.N(2, tag.getCreatedOn());
        statement.N(3, tag.getId());
      }
    };
    this.deleteAdapter = new i_2(database) {
      @Override
      protected String e() {
        return "DELETE FROM `table_tags_room` WHERE `tag_id` = ?";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final TagEntity tag = (TagEntity) entity;
        statement.N(1, tag.getId());
      }
    };
    this.updateAdapter = new i_2(database) {
      @Override
      protected String e() {
        return "UPDATE OR ABORT `table_tags_room` SET `tag_text` = ?,`tag_created_on` = ?,`tag_id` = ? WHERE `tag_id` = ?";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final TagEntity tag = (TagEntity) entity;
        statement.p(1, tag.getText());
        statement.N(2, tag.getCreatedOn());
        // The id is bound both as the new value and as the key, so an update never changes it.
        statement.N(3, tag.getId());
        statement.N(4, tag.getId());
      }
    };
    this.deleteAllAdapter = new x_2(database) {
      @Override
      public String e() {
        // SQLite table names are case-insensitive, so this matches table_tags_room.
        final String query = "DELETE FROM TABLE_TAGS_ROOM";
        return query;
      }
    };
  }

  public static List getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public a7.b_2 getAllTags() {
    final String sql = "SELECT * FROM TABLE_TAGS_ROOM ORDER BY TAG_CREATED_ON DESC";
    final u_2 query = u_2.c(sql, 0);
    final Callable<List<TagEntity>> callable = new Callable<List<TagEntity>>() {
      @Override
      public List<TagEntity> call() throws Exception {
        final Cursor cursor = p0.b_2.b(database, query, false, null);
        try {
          // Columns are looked up by name, so the order of columns from SELECT * does not matter.
          final int _cursorIndexOfTagText = p0.a_2.e(cursor, "tag_text");
          final int _cursorIndexOfTagCreatedOn = p0.a_2.e(cursor, "tag_created_on");
          final int _cursorIndexOfTagId = p0.a_2.e(cursor, "tag_id");
          final List<TagEntity> _result = new ArrayList<TagEntity>(cursor.getCount());
          while (cursor.moveToNext()) {
            final TagEntity _item;
            final String _tmpText;
            _tmpText = cursor.getString(_cursorIndexOfTagText);
            final long _tmpCreatedOn;
            _tmpCreatedOn = cursor.getLong(_cursorIndexOfTagCreatedOn);
            // The constructor takes only text and time, so the id is set afterwards.
            _item = new TagEntity(_tmpText,_tmpCreatedOn);
            final int _tmpId;
            _tmpId = cursor.getInt(_cursorIndexOfTagId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closed even when reading a row throws.
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.j();
      }
    };
    return androidx.room.a_2.a(database, false, new String[]{"TABLE_TAGS_ROOM"}, callable);
  }

  @Override
  public a7.b_2 getCount() {
    final String sql = "SELECT COUNT(TAG_ID) FROM TABLE_TAGS_ROOM";
    final u_2 query = u_2.c(sql, 0);
    final Callable<Integer> callable = new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor cursor = p0.b_2.b(database, query, false, null);
        try {
          final Integer _result;
          // COUNT always yields one row, so the 0 fallback only covers an empty cursor.
          // COUNT(TAG_ID) skips rows with a NULL id.
          if (cursor.moveToFirst()) {
            final int _tmp;
            _tmp = cursor.getInt(0);
            _result = _tmp;
          } else {
            _result = 0;
          }
          return _result;
        } finally {
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.j();
      }
    };
    return androidx.room.a_2.a(database, false, new String[]{"TABLE_TAGS_ROOM"}, callable);
  }
}
