/*
 * Deletes the DbEvent row with the given id inside a transaction, reusing the DAO's shared delete
 * statement, and returns Unit.INSTANCE once committed.
 */
package app.analytics;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class DeleteByIdCallable implements Callable {
    public final EventDao dao;
    public final int id;

    public DeleteByIdCallable(EventDao dao, int id) {
        this.dao = dao;
        this.id = id;
    }

    @Override
    public Object call() {
        // The statement comes from a shared pool. It must go back through release in the outer
        // finally, even when the transaction throws.
        SupportSQLiteStatement statement = this.dao.deleteByIdStatement.acquire();
        statement.bindLong(1, this.id);
        try {
            this.dao.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.dao.database.setTransactionSuccessful();
                return Unit.INSTANCE;
            } finally {
                this.dao.database.endTransaction();
            }
        } finally {
            this.dao.deleteByIdStatement.release(statement);
        }
    }
}
