/*
 * Empty Room DAO marker; EventDaoImpl implements it and holds the queries.
 */
package app.event.storage;

import androidx.annotation.RestrictTo;
import androidx.room.Dao;

@RestrictTo(RestrictTo.Scope.LIBRARY)
@Dao
public interface EventDao {
}
