/*
 * Writes one DbEvent through the DAO's insert adapter inside a transaction and yields
 * Unit.INSTANCE on commit.
 */
package app.analytics;

import java.util.concurrent.Callable;

import kotlin.Unit;

public final class InsertEventCallable implements Callable {
    public final EventDao dao;
    public final DbEvent event;

    public InsertEventCallable(EventDao dao, DbEvent event) {
        this.dao = dao;
        this.event = event;
    }

    @Override
    public Object call() {
        this.dao.database.beginTransaction();
        try {
            // If the insert aborts, for example on a duplicate id, setTransactionSuccessful is
            // skipped and endTransaction rolls back.
            this.dao.insertAdapter.insert(this.event);
            this.dao.database.setTransactionSuccessful();
            return Unit.INSTANCE;
        } finally {
            this.dao.database.endTransaction();
        }
    }
}
