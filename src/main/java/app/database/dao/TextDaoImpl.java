package app.database.dao;

import android.database.Cursor;

import b6.q_2;

import entity.TextEntity;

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
public final class TextDaoImpl implements TextDao {
  private final r_2 database;

  private final j_2 insertIgnoreAdapter;

  private final j_2 insertAbortAdapter;

  private final i_2 deleteAdapter;

  private final i_2 updateAdapter;

  private final x_2 deleteAllAdapter;

  public TextDaoImpl(final r_2 database) {
    this.database = database;
    this.insertIgnoreAdapter = new j_2(database) {
      @Override
      protected String e() {
        // OR IGNORE skips a conflicting row without error and leaves the stored row unchanged.
        // nullif turns an id of 0 into NULL.
        return "INSERT OR IGNORE INTO `table_texts_room` (`text_title`,`text_detail`,`text_created_on`,`text_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final TextEntity text = (TextEntity) entity;
        statement.p(1, text.getTitle());
        statement.p(2, text.getDetail());
        statement.N(3, text.getCreatedOn());
        statement.N(4, text.getId());
      }
    };
    this.insertAbortAdapter = new j_2(database) {
      @Override
      protected String e() {
        // Same binding as insertIgnoreAdapter, but a conflict fails the statement.
        return "INSERT OR ABORT INTO `table_texts_room` (`text_title`,`text_detail`,`text_created_on`,`text_id`) VALUES (?,?,?,nullif(?, 0))";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final TextEntity text = (TextEntity) entity;
        statement.p(1, text.getTitle());
        statement.p(2, text.getDetail());
        statement.N(3, text.getCreatedOn());
        statement.N(4, text.getId());
      }
    };
    this.deleteAdapter = new i_2(database) {
      @Override
      protected String e() {
        return "DELETE FROM `table_texts_room` WHERE `text_id` = ?";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final TextEntity text = (TextEntity) entity;
        statement.N(1, text.getId());
      }
    };
    this.updateAdapter = new i_2(database) {
      @Override
      protected String e() {
        // The id is bound twice, as the new value and as the key, so it stays the same.
        return "UPDATE OR ABORT `table_texts_room` SET `text_title` = ?,`text_detail` = ?,`text_created_on` = ?,`text_id` = ? WHERE `text_id` = ?";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final TextEntity text = (TextEntity) entity;
        statement.p(1, text.getTitle());
        statement.p(2, text.getDetail());
        statement.N(3, text.getCreatedOn());
        statement.N(4, text.getId());
        statement.N(5, text.getId());
      }
    };
    this.deleteAllAdapter = new x_2(database) {
      @Override
      public String e() {
        final String query = "DELETE FROM TABLE_TEXTS_ROOM";
        return query;
      }
    };
  }

  public static List getEmptyList() {
    return Collections.emptyList();
  }

  @Override
  public a7.b_2 getAllTexts() {
    // Titles are sorted as stored, without the LOWER that getSorted applies.
    final String sql = "SELECT * FROM TABLE_TEXTS_ROOM ORDER BY TEXT_TITLE ASC";
    final u_2 query = u_2.c(sql, 0);
    final Callable<List<TextEntity>> callable = new Callable<List<TextEntity>>() {
      @Override
      public List<TextEntity> call() throws Exception {
        final Cursor cursor = p0.b_2.b(database, query, false, null);
        try {
          final int _cursorIndexOfTitle = p0.a_2.e(cursor, "text_title");
          final int _cursorIndexOfDetail = p0.a_2.e(cursor, "text_detail");
          final int _cursorIndexOfCreatedOn = p0.a_2.e(cursor, "text_created_on");
          final int _cursorIndexOfId = p0.a_2.e(cursor, "text_id");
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
        query.j();
      }
    };
    return androidx.room.a_2.a(database, false, new String[]{"TABLE_TEXTS_ROOM"}, callable);
  }

  @Override
  public Object delete(final TextEntity text, final f6.d_2 continuation) {
    return androidx.room.a_2.b(database, true, new Callable<q_2>() {
      @Override
      public q_2 call() throws Exception {
        // If the adapter throws, database.C() is skipped, but the finally call still runs.
        database.e();
        try {
          // Matches by text_id only, so other fields of text are not compared.
          deleteAdapter.j(text);
          database.C();
          return q_2.a;
        } finally {
          database.i();
        }
      }
    }, continuation);
  }

  @Override
  public Object deleteAll(final f6.d_2 continuation) {
    return androidx.room.a_2.b(database, true, new Callable<q_2>() {
      @Override
      public q_2 call() throws Exception {
        // The statement is taken before the transaction. It is handed back in the outer finally,
        // after the inner finally has run.
        final k_2 _stmt = deleteAllAdapter.b();
        try {
          database.e();
          try {
            _stmt.r();
            database.C();
            return q_2.a;
          } finally {
            database.i();
          }
        } finally {
          deleteAllAdapter.h(_stmt);
        }
      }
    }, continuation);
  }

  @Override
  public a7.b_2 getSorted(final String sort) {
    // Each CASE has its own placeholder, so sort is bound four times. Only the CASE whose label
    // equals sort gives a value; the others are NULL for every row and do not affect order. A
    // label that matches none leaves the order unspecified. Labels must match exactly, including
    // case, and LOWER makes the name orders ignore ASCII case.
    final String sql = "SELECT * FROM TABLE_TEXTS_ROOM ORDER BY CASE WHEN ? = 'By name: A to Z' THEN LOWER (TEXT_TITLE) END ASC, CASE WHEN ? = 'By name: Z to A' THEN LOWER (TEXT_TITLE) END DESC, CASE WHEN ? = 'By date: old to new' THEN TEXT_CREATED_ON END ASC, CASE WHEN ? = 'By date: new to old' THEN TEXT_CREATED_ON END DESC";
    final u_2 query = u_2.c(sql, 4);
    int _argIndex = 1;
    query.p(_argIndex, sort);
    _argIndex = 2;
    query.p(_argIndex, sort);
    _argIndex = 3;
    query.p(_argIndex, sort);
    _argIndex = 4;
    query.p(_argIndex, sort);
    final Callable<List<TextEntity>> callable = new Callable<List<TextEntity>>() {
      @Override
      public List<TextEntity> call() throws Exception {
        final Cursor cursor = p0.b_2.b(database, query, false, null);
        try {
          final int _cursorIndexOfTitle = p0.a_2.e(cursor, "text_title");
          final int _cursorIndexOfDetail = p0.a_2.e(cursor, "text_detail");
          final int _cursorIndexOfCreatedOn = p0.a_2.e(cursor, "text_created_on");
          final int _cursorIndexOfId = p0.a_2.e(cursor, "text_id");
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
        query.j();
      }
    };
    return androidx.room.a_2.a(database, false, new String[]{"TABLE_TEXTS_ROOM"}, callable);
  }

  @Override
  public Object insert(final TextEntity text, final f6.d_2 continuation) {
    return androidx.room.a_2.b(database, true, new Callable<q_2>() {
      @Override
      public q_2 call() throws Exception {
        database.e();
        try {
          // Uses the ignore adapter, so inserting a conflicting text keeps the stored one and
          // still completes normally.
          insertIgnoreAdapter.j(text);
          database.C();
          return q_2.a;
        } finally {
          database.i();
        }
      }
    }, continuation);
  }

  @Override
  public a7.b_2 getCount() {
    final String sql = "SELECT COUNT(TEXT_ID) FROM TABLE_TEXTS_ROOM";
    final u_2 query = u_2.c(sql, 0);
    final Callable<Integer> callable = new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor cursor = p0.b_2.b(database, query, false, null);
        try {
          final Integer _result;
          // COUNT always returns one row. COUNT(TEXT_ID) skips rows with a NULL id.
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
    return androidx.room.a_2.a(database, false, new String[]{"TABLE_TEXTS_ROOM"}, callable);
  }
}
