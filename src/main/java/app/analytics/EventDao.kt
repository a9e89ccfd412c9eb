/*
 * Data access for stored DbEvent rows: each suspend method wraps its work in a callable that gets
 * this DAO and hands it to CoroutinesRoom.execute, with the inTransaction flag true for inserts
 * and deletes and false for the load. The insert adapter and delete statements are built once per
 * DAO and reused by those callables.
 */
package app.analytics

import androidx.room.CoroutinesRoom
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery

import io.evlevio.sdk.internal.offline.EvlevioEventsDatabase

class EventDao(database: EvlevioEventsDatabase) {
    @JvmField
    val database: RoomDatabase = database
    @JvmField
    val insertAdapter = DbEventInsertAdapter(database)
    @JvmField
    val deleteByTimestampStatement = DeleteByTimestampStatement(database)
    @JvmField
    val deleteByIdStatement = DeleteByIdStatement(database)

    // Room runs each callable on its own executors, never on the caller's (main) thread.
    suspend fun insert(event: DbEvent) {
        CoroutinesRoom.execute(database, true, InsertEventCallable(this, event))
    }

    suspend fun deleteOlderThan(timestamp: Long) {
        CoroutinesRoom.execute(database, true, DeleteByTimestampCallable(this, timestamp))
    }

    @Suppress("UNCHECKED_CAST")
    suspend fun loadAll(): List<DbEvent> {
        // The query has no bind arguments, so its count is 0, and it reads every row.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM DbEvent", 0)
        return CoroutinesRoom.execute(database, false, QueryEventsCallable(this, query)) as List<DbEvent>
    }

    suspend fun deleteById(id: Int) {
        CoroutinesRoom.execute(database, true, DeleteByIdCallable(this, id))
    }
}
