/*
 * Shared delete statement whose one parameter is a cutoff. With 1000 bound, a row stamped 999 is
 * removed and one stamped 1000 stays.
 */
package app.analytics;

import androidx.room.SharedSQLiteStatement;

import io.evlevio.sdk.internal.offline.EvlevioEventsDatabase;

public final class DeleteByTimestampStatement extends SharedSQLiteStatement {
    public DeleteByTimestampStatement(EvlevioEventsDatabase database) {
        super(database);
    }

    public String createQuery() {
        return "DELETE FROM DbEvent WHERE timestamp < ?";
    }
}
