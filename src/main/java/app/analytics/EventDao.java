package app.analytics;

import androidx.room.RoomDatabase;

import io.evlevio.sdk.internal.offline.EvlevioEventsDatabase;

public final class EventDao {
    public final DeleteByIdStatement deleteByIdStatement;
    public final DeleteByTimestampStatement deleteByTimestampStatement;
    public final RoomDatabase database;
    public final DbEventInsertAdapter insertAdapter;

    public EventDao(EvlevioEventsDatabase database) {
        this.database = database;
        this.insertAdapter = new DbEventInsertAdapter(database);
        this.deleteByTimestampStatement = new DeleteByTimestampStatement(database);
        this.deleteByIdStatement = new DeleteByIdStatement(database);
    }
}
