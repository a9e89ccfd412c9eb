/*
 * Turns a DbEvent into one row of the DbEvent table. Room's EntityInsertionAdapter takes the SQL
 * from createQuery, compiles it, and calls bind to fill its 18 placeholders before each insert.
 * The placeholder order in the query and the indexes used in bind must match column for column.
 */
package app.analytics;

import androidx.room.EntityInsertionAdapter;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.evlevio.sdk.internal.offline.EvlevioEventsDatabase;

public final class DbEventInsertAdapter extends EntityInsertionAdapter {
    public DbEventInsertAdapter(EvlevioEventsDatabase database) {
        super(database);
    }

    /**
     * The id slot is wrapped in nullif(?, 0), so an event whose id is 0 inserts NULL and the
     * AUTOINCREMENT key is assigned by SQLite, while any other id is stored as given. With OR
     * ABORT, an insert that reuses an existing id fails the statement instead of replacing the
     * row.
     */
    public String createQuery() {
        return "INSERT OR ABORT INTO `DbEvent` (`id`,`type`,`timestamp`,`version`,`propertiesSerialized`,`appInfoId`,`appInfoName`,`appInfoVersion`,`appInfoLanguage`,`appInfoAdId`,`osInfoType`,`osInfoVersion`,`deviceInfoManufacturer`,`deviceInfoModel`,`firebaseInfoProjectId`,`firebaseInfoToken`,`userInfoUserId`,`userInfoSessionId`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
    }

    /**
     * The value arrives untyped and is cast to DbEvent, so any other object throws
     * ClassCastException. Five columns are nullable in the schema and go through bindNull when
     * null. The rest are NOT NULL in the table and are bound with bindString without a check.
     */
    public void bind(SupportSQLiteStatement statement, Object value) {
        DbEvent dbEvent = (DbEvent) value;
        statement.bindLong(1, dbEvent.id);
        statement.bindString(2, dbEvent.type);
        statement.bindLong(3, dbEvent.timestamp);
        statement.bindString(4, dbEvent.version);
        statement.bindString(5, dbEvent.propertiesSerialized);
        String appInfoId = dbEvent.appInfoId;
        if (appInfoId == null) {
            statement.bindNull(6);
        } else {
            statement.bindString(6, appInfoId);
        }
        statement.bindString(7, dbEvent.appInfoName);
        statement.bindString(8, dbEvent.appInfoVersion);
        String appInfoLanguage = dbEvent.appInfoLanguage;
        if (appInfoLanguage == null) {
            statement.bindNull(9);
        } else {
            statement.bindString(9, appInfoLanguage);
        }
        String appInfoAdId = dbEvent.appInfoAdId;
        if (appInfoAdId == null) {
            statement.bindNull(10);
        } else {
            statement.bindString(10, appInfoAdId);
        }
        statement.bindString(11, dbEvent.osInfoType);
        statement.bindString(12, dbEvent.osInfoVersion);
        statement.bindString(13, dbEvent.deviceInfoManufacturer);
        statement.bindString(14, dbEvent.deviceInfoModel);
        String firebaseInfoProjectId = dbEvent.firebaseInfoProjectId;
        if (firebaseInfoProjectId == null) {
            statement.bindNull(15);
        } else {
            statement.bindString(15, firebaseInfoProjectId);
        }
        String firebaseInfoToken = dbEvent.firebaseInfoToken;
        if (firebaseInfoToken == null) {
            statement.bindNull(16);
        } else {
            statement.bindString(16, firebaseInfoToken);
        }
        statement.bindString(17, dbEvent.userInfoUserId);
        statement.bindString(18, dbEvent.userInfoSessionId);
    }
}
