/*
 * Implements TextDao over a RoomDatabase for table_texts_room. The reads (getAllTexts, getSorted
 * and getCount) build a query, wrap the cursor reading in a Callable and pass it to
 * CoroutinesRoom.createFlow, which runs it again whenever the table is written. The writes
 * (insert, delete and deleteAll) pass a Callable to CoroutinesRoom.execute with inTransaction set
 * to true. Each Callable wraps one statement in beginTransaction, setTransactionSuccessful and
 * endTransaction, so the change commits only if the statement finished. Writes through this
 * database invalidate the table, and that makes the read flows emit again.
 */
package app.database.dao;

import android.database.Cursor;

import kotlin.Unit;

import entity.TextEntity;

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
public final class TextDaoImpl implements TextDao {
  private final RoomDatabase database;

  // Used by insert. OR IGNORE skips a row that would violate a constraint, such as an existing
  // key, instead of failing.
  private final EntityInsertionAdapter insertIgnoreAdapter;

  private final EntityInsertionAdapter insertAbortAdapter;

  private final EntityDeletionOrUpdateAdapter deleteAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement deleteAllAdapter;

  public TextDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertIgnoreAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a TextEntity whose id is 0 does not write the
        // literal key 0.
        return "INSERT OR IGNORE INTO `table_texts_room` (`text_title`,`text_detail`,`text_created_on`,`text_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final TextEntity text = (TextEntity) entity;
        statement.bindString(1, text.getTitle());
        statement.bindString(2, text.getDetail());
        statement.bindLong(3, text.getCreatedOn());
        // The fourth placeholder is the nullif argument, so the bind order must stay title,
        // detail, created-on, then id.
        statement.bindLong(4, text.getId());
      }
    };
    this.insertAbortAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // Same columns as the ignore variant, but OR ABORT makes a constraint conflict fail the
        // statement and throw.
        return "INSERT OR ABORT INTO `table_texts_room` (`text_title`,`text_detail`,`text_created_on`,`text_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final TextEntity text = (TextEntity) entity;
        statement.bindString(1, text.getTitle());
        statement.bindString(2, text.getDetail());
        statement.bindLong(3, text.getCreatedOn());
        statement.bindLong(4, text.getId());
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        // Matches on text_id alone; the title, detail and date of the TextEntity play no part in
        // the deletion.
        return "DELETE FROM `table_texts_room` WHERE `text_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final TextEntity text = (TextEntity) entity;
        statement.bindLong(1, text.getId());
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        // The id is bound twice: in SET it rewrites text_id to the same value, and in WHERE it
        // selects the row to change.
        return "UPDATE OR ABORT `table_texts_room` SET `text_title` = ?,`text_detail` = ?,`text_created_on` = ?,`text_id` = ? WHERE `text_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final TextEntity text = (TextEntity) entity;
        statement.bindString(1, text.getTitle());
        statement.bindString(2, text.getDetail());
        statement.bindLong(3, text.getCreatedOn());
        statement.bindLong(4, text.getId());
        statement.bindLong(5, text.getId());
      }
    };
    this.deleteAllAdapter = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Has no condition, so it removes every text row; the upper-case name matches because
        // SQLite table names are case-insensitive.
        final String query = "DELETE FROM TABLE_TEXTS_ROOM";
        return query;
      }
    };
  }

  public static List getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public kotlinx.coroutines.flow.Flow getAllTexts() {
    // Orders by plain title with no LOWER, so under SQLite's default binary collation "Zebra"
    // sorts before "apple".
    final String sql = "SELECT * FROM TABLE_TEXTS_ROOM ORDER BY TEXT_TITLE ASC";
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 0);
    final Callable<List<TextEntity>> callable = new Callable<List<TextEntity>>() {
      @Override
      public List<TextEntity> call() throws Exception {
        final Cursor cursor = androidx.room.util.DBUtil.query(database, query, false, null);
        try {
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text_title");
          final int _cursorIndexOfDetail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text_detail");
          final int _cursorIndexOfCreatedOn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text_created_on");
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text_id");
          final List<TextEntity> _result = new ArrayList<TextEntity>(cursor.getCount());
          while (cursor.moveToNext()) {
            final TextEntity _item;
            final String _tmpTitle;
            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
            final String _tmpDetail;
            _tmpDetail = cursor.getString(_cursorIndexOfDetail);
            final long _tmpCreatedOn;
            _tmpCreatedOn = cursor.getLong(_cursorIndexOfCreatedOn);
            // The constructor takes no id, so text_id is applied afterwards with setId.
            _item = new TextEntity(_tmpTitle,_tmpDetail,_tmpCreatedOn);
            final int _tmpId;
            _tmpId = cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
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
    // Emits a new list each time TABLE_TEXTS_ROOM is invalidated, starting with one emission when
    // collection begins.
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_TEXTS_ROOM"}, callable);
  }

  @Override
  public Object delete(final TextEntity text, final kotlin.coroutines.Continuation continuation) {
    // true runs the Callable on Room's transaction executor. The Object returned follows Kotlin's
    // suspend convention for the given Continuation.
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // If the adapter throws, database.setTransactionSuccessful() is skipped, but the finally call still runs.
        database.beginTransaction();
        try {
          // handle binds the entity's id and runs the DELETE; an id with no matching row deletes
          // nothing and still commits.
          deleteAdapter.handle(text);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final kotlin.coroutines.Continuation continuation) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        // Acquired before the transaction and released in the outer finally, so the shared
        // statement is returned even when the delete or endTransaction throws.
        final SupportSQLiteStatement _stmt = deleteAllAdapter.acquire();
        try {
          database.beginTransaction();
          try {
            // Removes every text row in one statement; the change is kept only because
            // setTransactionSuccessful runs after it.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
            return Unit.INSTANCE;
          } finally {
            database.endTransaction();
          }
        } finally {
          deleteAllAdapter.release(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public kotlinx.coroutines.flow.Flow getSorted(final String sort) {
    // Each CASE yields NULL unless sort equals its label, and rows that are all NULL for a key tie
    // on that key, so only the matching key orders the rows. Example: for 'By date: new to old'
    // the first three keys are NULL for every row and the fourth sorts by text_created_on, highest
    // first. For a sort matching no label, every key is NULL and the order is undefined. The name
    // keys compare LOWER(TEXT_TITLE), so letter case does not decide the order.
    final String sql = "SELECT * FROM TABLE_TEXTS_ROOM ORDER BY CASE WHEN ? = 'By name: A to Z' THEN LOWER (TEXT_TITLE) END ASC, CASE WHEN ? = 'By name: Z to A' THEN LOWER (TEXT_TITLE) END DESC, CASE WHEN ? = 'By date: old to new' THEN TEXT_CREATED_ON END ASC, CASE WHEN ? = 'By date: new to old' THEN TEXT_CREATED_ON END DESC";
    // Four bind slots, one per CASE, because each ? is a separate parameter; the same sort string
    // fills all four.
    final RoomSQLiteQuery query = RoomSQLiteQuery.acquire(sql, 4);
    int _argIndex = 1;
    // The arguments are bound once, when the flow is created, so every rerun of the Callable sorts
    // the same way; a different sort needs a new call to getSorted.
    query.bindString(_argIndex, sort);
    _argIndex = 2;
    query.bindString(_argIndex, sort);
    _argIndex = 3;
    query.bindString(_argIndex, sort);
    _argIndex = 4;
    query.bindString(_argIndex, sort);
    final Callable<List<TextEntity>> callable = new Callable<List<TextEntity>>() {
      @Override
      public List<TextEntity> call() throws Exception {
        final Cursor cursor = androidx.room.util.DBUtil.query(database, query, false, null);
        try {
          final int _cursorIndexOfTitle = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text_title");
          final int _cursorIndexOfDetail = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text_detail");
          final int _cursorIndexOfCreatedOn = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text_created_on");
          final int _cursorIndexOfId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(cursor, "text_id");
          final List<TextEntity> _result = new ArrayList<TextEntity>(cursor.getCount());
          while (cursor.moveToNext()) {
            final TextEntity _item;
            final String _tmpTitle;
            _tmpTitle = cursor.getString(_cursorIndexOfTitle);
            final String _tmpDetail;
            _tmpDetail = cursor.getString(_cursorIndexOfDetail);
            final long _tmpCreatedOn;
            _tmpCreatedOn = cursor.getLong(_cursorIndexOfCreatedOn);
            _item = new TextEntity(_tmpTitle,_tmpDetail,_tmpCreatedOn);
            final int _tmpId;
            _tmpId = cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            _result.add(_item);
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
    // Watches the same table as getAllTexts, so it emits again in the chosen order after any write
    // to the text table.
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_TEXTS_ROOM"}, callable);
  }

  @Override
  public Object insert(final TextEntity text, final kotlin.coroutines.Continuation continuation) {
    return androidx.room.CoroutinesRoom.execute(database, true, new Callable<Unit>() {
      @Override
      public Unit call() throws Exception {
        database.beginTransaction();
        try {
          // Goes through the OR IGNORE statement, so inserting an entity whose text_id already
          // exists leaves the stored row unchanged and still commits.
          insertIgnoreAdapter.insert(text);
          database.setTransactionSuccessful();
          return Unit.INSTANCE;
        } finally {
          database.endTransaction();
        }
      }
    }, continuation);
  }

  @Override
  public kotlinx.coroutines.flow.Flow getCount() {
    // COUNT(TEXT_ID) skips NULL ids and always yields one row.
    final String sql = "SELECT COUNT(TEXT_ID) FROM TABLE_TEXTS_ROOM";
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
            // An empty cursor maps to 0, so the flow never emits null.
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
    return androidx.room.CoroutinesRoom.createFlow(database, false, new String[]{"TABLE_TEXTS_ROOM"}, callable);
  }
}
