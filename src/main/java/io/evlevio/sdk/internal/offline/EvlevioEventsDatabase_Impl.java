package io.evlevio.sdk.internal.offline;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import app.analytics.EventDao;
import app.analytics.SchemaOpenHelperDelegate;

import java.util.HashMap;
import java.util.List;

/**
 * Room database for stored events, backed by the DbEvent table. createOpenHelper puts a
 * RoomOpenHelper with SchemaOpenHelperDelegate behind the configured SQLite open-helper factory,
 * createInvalidationTracker watches DbEvent, and eventDao builds one EventDao lazily and reuses
 * it.
 */
public final class EvlevioEventsDatabase_Impl extends EvlevioEventsDatabase {
    /**
     * Volatile so that the double-checked creation in eventDao publishes a fully built DAO to
     * other threads.
     */
    private volatile EventDao eventDao;

    /**
     * All three callback getters return the same mCallbacks list; none filters by event kind.
     */
    @SuppressWarnings("unchecked")
    public static List<RoomDatabase.Callback> getDropCallbacks(EvlevioEventsDatabase_Impl database) {
        return (List<RoomDatabase.Callback>) database.mCallbacks;
    }

    @SuppressWarnings("unchecked")
    public static List<RoomDatabase.Callback> getCreateCallbacks(EvlevioEventsDatabase_Impl database) {
        return (List<RoomDatabase.Callback>) database.mCallbacks;
    }

    @SuppressWarnings("unchecked")
    public static List<RoomDatabase.Callback> getOpenCallbacks(EvlevioEventsDatabase_Impl database) {
        return (List<RoomDatabase.Callback>) database.mCallbacks;
    }

    public static void attachDatabase(EvlevioEventsDatabase_Impl database, SupportSQLiteDatabase db) {
        database.mDatabase = db;
    }

    public static void internalInitInvalidationTracker(EvlevioEventsDatabase_Impl database, SupportSQLiteDatabase db) {
        database.internalInitInvalidationTracker(db);
    }

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration config) {
        // The hash is the one SchemaOpenHelperDelegate.createAllTables writes.
        RoomOpenHelper callback = new RoomOpenHelper(config, new SchemaOpenHelperDelegate(this), "3a319ba771533b717b48797e1b0279bc", "3a319ba771533b717b48797e1b0279bc");
        // Builds the platform helper under config.name with the RoomOpenHelper as its callback, so
        // schema creation and hash checks run when the file opens.
        return config.sqliteOpenHelperFactory.create(SupportSQLiteOpenHelper.Configuration.builder(config.context)
                .name(config.name)
                .callback(callback)
                .build());
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // Both maps are empty: there are no shadow tables or views.
        return new InvalidationTracker(this, new HashMap<>(0), new HashMap<>(0), "DbEvent");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread unless the database allows main-thread queries.
        assertNotMainThread();
        SupportSQLiteDatabase db = getOpenHelper().getWritableDatabase();
        try {
            beginTransaction();
            db.execSQL("DELETE FROM `DbEvent`");
            setTransactionSuccessful();
        } finally {
            // Commits only if setTransactionSuccessful ran, so a failed DELETE rolls back.
            endTransaction();
        }
    }

    @Override
    public EventDao eventDao() {
        // The second null check, made under the lock, stops two threads from each creating a DAO.
        if (eventDao == null) {
            synchronized (this) {
                if (eventDao == null) {
                    eventDao = new EventDao(this);
                }
            }
        }
        return eventDao;
    }
}
