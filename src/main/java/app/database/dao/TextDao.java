package app.database.dao;

import entity.TextEntity;

/**
 * getSorted accepts exactly one of the four sort labels matched in its query.
 */
public interface TextDao {
    a7.b_2 getAllTexts();

    a7.b_2 getSorted(String sort);

    Object insert(TextEntity text, f6.d_2 continuation);

    Object delete(TextEntity text, f6.d_2 continuation);

    a7.b_2 getCount();

    Object deleteAll(f6.d_2 continuation);
}
