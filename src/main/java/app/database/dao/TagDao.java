package app.database.dao;

/**
 * Queries over TABLE_TAGS_ROOM. getAllTags returns the newest tags first.
 */
public interface TagDao {
    a7.b_2 getAllTags();

    a7.b_2 getCount();

}
