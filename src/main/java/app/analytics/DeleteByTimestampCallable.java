/*
 * Removes every DbEvent row stamped strictly before the given cutoff in one transaction, then
 * returns Unit.INSTANCE.
 */
package app.analytics;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByTimestampCallable implements Callable {
    public final EventDao dao;
    public final long timestamp;

    public DeleteByTimestampCallable(EventDao dao, long timestamp) {
        this.dao = dao;
        this.timestamp = timestamp;
    }

    @Override
    public Object call() {
        SupportSQLiteStatement statement = this.dao.deleteByTimestampStatement.acquire();
        statement.bindLong(1, this.timestamp);
        try {
            // If executeUpdateDelete throws, setTransactionSuccessful is skipped and
            // endTransaction rolls the delete back. The pooled statement is still released.
            this.dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.database.endTransaction();
            }
        } finally {
            this.dao.deleteByTimestampStatement.release(statement);
        }
    }
}
