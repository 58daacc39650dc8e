/*
 * Implements TagDao over a RoomDatabase, turning SQL on table_tags_room into flows that run the
 * query again whenever that table changes. The constructor builds insert, delete, update and
 * delete-all statements that bind TagEntity fields, and all of them share one database handle.
 * getAllTags and getCount each prepare a query with no parameters. Each wraps the cursor reading
 * in a Callable and hands it to CoroutinesRoom.createFlow, which runs the Callable again each time
 * the table is invalidated.
 */
package app.database.dao;

import android.database.Cursor;

import entity.TagEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings({"unchecked", "deprecation"})
public final class TagDaoImpl implements TagDao {
  // Shared by every statement and query here; each statement compiles against it, and each flow
  // watches it for writes to the tag table.
  private final RoomDatabase database;

  private final EntityInsertionAdapter insertAdapter;

  private final EntityInsertionAdapter insertAbortAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement deleteAllAdapter;

  public TagDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a TagEntity whose id is 0 binds NULL rather than
        // the key 0. With OR REPLACE, a row that collides on a unique key is deleted and replaced
        // by this one.
        return "INSERT OR REPLACE INTO `table_tags_room` (`tag_text`,`tag_created_on`,`tag_id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final TagEntity tag = (TagEntity) entity;
        statement.bindString(1, tag.getText());
        statement.bindLong(2, tag.getCreatedOn());
        // Binding order must match the column list in createQuery: text, then created-on, then id
        // for the nullif placeholder.
        statement.bindLong(3, tag.getId());
      }
    };
    this.insertAbortAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // Same columns as the replace variant, but OR ABORT makes a key conflict fail the
        // statement instead of overwriting the row.
        return "INSERT OR ABORT INTO `table_tags_room` (`tag_text`,`tag_created_on`,`tag_id`) VALUES (?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final TagEntity tag = (TagEntity) entity;
        statement.bindString(1, tag.getText());
        statement.bindLong(2, tag.getCreatedOn());
        statement.bindLong(3, tag.getId());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `table_tags_room` WHERE `tag_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final TagEntity tag = (TagEntity) entity;
        statement.bindLong(1, tag.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        // The id appears twice: once in SET, where it is rewritten to the same value, and once in
        // WHERE to pick the row. bind fills both from getId.
        return "UPDATE OR ABORT `table_tags_room` SET `tag_text` = ?,`tag_created_on` = ?,`tag_id` = ? WHERE `tag_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final TagEntity tag = (TagEntity) entity;
        statement.bindString(1, tag.getText());
        statement.bindLong(2, tag.getCreatedOn());
        statement.bindLong(3, tag.getId());
        statement.bindLong(4, tag.getId());
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Has no condition, so it removes every row of the tag table. SQLite table names are
        // case-insensitive, so the upper-case name matches table_tags_room.
        final String query = "DELETE FROM TABLE_TAGS_ROOM";
        return query;
      }
    };
  }

  // Returns the shared immutable empty list; adding to it throws UnsupportedOperationException.
  public static List getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public kotlinx.coroutines.flow.Flow getAllTags() {
    // Rows with the highest tag_created_on come first; rows with equal values have no defined
    // order between them.
    final String sql = "SELECT * FROM TABLE_TAGS_ROOM ORDER BY TAG_CREATED_ON DESC";
    // Takes zero bind arguments. The pooled query is released only in the Callable's finalize, so
    // it stays held for as long as the flow's Callable is reachable.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
    final Callable<List<TagEntity>> callable = new Callable<List<TagEntity>>() {
      @Override
      public List<TagEntity> call() throws Exception {
        final Cursor cursor = androidx.room.util.DBUtil.query(database, query, false, null);
        try {
          // Columns are looked up by name once per run, so a result missing any of them throws
          // before any row is read.
          final int _cursorIndexOfTagText = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "tag_text");
          final int _cursorIndexOfTagCreatedOn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "tag_created_on");
          final int _cursorIndexOfTagId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "tag_id");
          final List<TagEntity> _result = new ArrayList<TagEntity>(cursor.getCount());
          while (cursor.moveToNext()) {
            final TagEntity _item;
            final String _tmpText;
            _tmpText = cursor.getString(_cursorIndexOfTagText);
            final long _tmpCreatedOn;
            _tmpCreatedOn = cursor.getLong(_cursorIndexOfTagCreatedOn);
            // The id is not a constructor argument, so it is copied from tag_id after the entity
            // is built.
            _item = new TagEntity(_tmpText,_tmpCreatedOn);
            final int _tmpId;
            _tmpId = cursor.getInt(_cursorIndexOfTagId);
            _item.setId(_tmpId);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing in finally frees the cursor even if reading a column throws.
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    };
    // false runs the query outside a transaction. The flow emits a fresh list each time a write
    // invalidates TABLE_TAGS_ROOM.
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_TAGS_ROOM"}, callable);
  }

  @Override
  public kotlinx.coroutines.flow.Flow getCount() {
    // COUNT(TAG_ID) skips rows whose tag_id is NULL, and an aggregate without GROUP BY yields
    // exactly one row.
    final String sql = "SELECT COUNT(TAG_ID) FROM TABLE_TAGS_ROOM";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
    final Callable<Integer> callable = new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor cursor = androidx.room.util.DBUtil.query(database, query, false, null);
        try {
          final Integer _result;
          if (cursor.moveToFirst()) {
            final int _tmp;
            _tmp = cursor.getInt(0);
            _result = _tmp;
          } else {
            // An empty cursor maps to 0 instead of null, so collectors never receive a null count.
            _result = 0;
          }
          return _result;
        } finally {
          cursor.close();
        }
      }

      @Override
      protected void finalize() {
        query.release();
      }
    };
    // Like getAllTags, this emits again whenever the tag table changes; for example, it emits 3
    // after one of four tags is deleted.
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_TAGS_ROOM"}, callable);
  }
}
