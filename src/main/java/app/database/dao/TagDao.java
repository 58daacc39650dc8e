/*
 * Declares two Room flows over the tag table: every tag row and the tag count.
 */
package app.database.dao;

public interface TagDao {
    kotlinx.coroutines.flow.Flow getAllTags();

    kotlinx.coroutines.flow.Flow getCount();

}
