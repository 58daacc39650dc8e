/*
 * Declares the text table's Room operations: the list and the count as flows, and suspending
 * insert, delete and delete-all that take a Continuation.
 */
package app.database.dao;

import entity.TextEntity;

public interface TextDao {
    kotlinx.coroutines.flow.Flow getAllTexts();

    kotlinx.coroutines.flow.Flow getSorted(String sort);

    Object insert(TextEntity text, kotlin.coroutines.Continuation continuation);

    Object delete(TextEntity text, kotlin.coroutines.Continuation continuation);

    kotlinx.coroutines.flow.Flow getCount();

    Object deleteAll(kotlin.coroutines.Continuation continuation);
}
