/*
 * Supplies Room's shared, reusable statement that deletes the DbEvent row whose id matches the
 * single bound parameter.
 */
package app.analytics;

import androidx.room.SharedSQLiteStatement;

import io.evlevio.sdk.internal.offline.EvlevioEventsDatabase;

public final class DeleteByIdStatement extends SharedSQLiteStatement {
    public DeleteByIdStatement(EvlevioEventsDatabase database) {
        super(database);
    }

    public String createQuery() {
        return "DELETE FROM DbEvent where id = ?";
    }
}
