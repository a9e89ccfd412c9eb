/*
 * Acts as Room's open-helper delegate for a schema at version 1 holding the single DbEvent table.
 * It creates or drops that table and forwards create, open and destructive-migration events to
 * callbacks kept by the database class. It also compares the table on disk with the expected
 * layout. The callback lists are read through static accessors on the database class. When a list
 * is null, no callback is notified.
 */
package app.analytics;

import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper.Delegate;
import androidx.room.RoomOpenHelper.ValidationResult;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.room.util.TableInfo.Column;
import androidx.sqlite.db.SupportSQLiteDatabase;

import io.evlevio.sdk.internal.offline.EvlevioEventsDatabase_Impl;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public final class SchemaOpenHelperDelegate extends Delegate {
    public final EvlevioEventsDatabase_Impl database;

    public SchemaOpenHelperDelegate(EvlevioEventsDatabase_Impl database) {
        super(1);
        this.database = database;
    }

    public void createAllTables(SupportSQLiteDatabase db) {
        // The column types and NOT NULL flags here must agree with the Column entries in
        // onValidateSchema, or validation will report a mismatch. The AUTOINCREMENT id pairs with
        // the nullif(?, 0) in the insert adapter.
        db.execSQL("CREATE TABLE IF NOT EXISTS `DbEvent` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `type` TEXT NOT NULL, `timestamp` INTEGER NOT NULL, `version` TEXT NOT NULL, `propertiesSerialized` TEXT NOT NULL, `appInfoId` TEXT, `appInfoName` TEXT NOT NULL, `appInfoVersion` TEXT NOT NULL, `appInfoLanguage` TEXT, `appInfoAdId` TEXT, `osInfoType` TEXT NOT NULL, `osInfoVersion` TEXT NOT NULL, `deviceInfoManufacturer` TEXT NOT NULL, `deviceInfoModel` TEXT NOT NULL, `firebaseInfoProjectId` TEXT, `firebaseInfoToken` TEXT, `userInfoUserId` TEXT NOT NULL, `userInfoSessionId` TEXT NOT NULL)");
        // room_master_table keeps the identity-hash row that Room checks against the schema when
        // the database opens. INSERT OR REPLACE with a fixed id keeps it to one row if creation
        // runs again.
        db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '3a319ba771533b717b48797e1b0279bc')");
    }

    public void dropAllTables(SupportSQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS `DbEvent`");
        // Callbacks learn of the destructive migration only after DbEvent has been dropped, so
        // they see the table already gone.
        List<RoomDatabase.Callback> callbacks = EvlevioEventsDatabase_Impl.getDropCallbacks(this.database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onDestructiveMigration(db);
            }
        }
    }

    public void onCreate(SupportSQLiteDatabase db) {
        // Room calls this after createAllTables on a new database. Each registered callback's
        // onCreate receives the same connection.
        List<RoomDatabase.Callback> callbacks = EvlevioEventsDatabase_Impl.getCreateCallbacks(this.database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onCreate(db);
            }
        }
    }

    public void onOpen(SupportSQLiteDatabase db) {
        // Hand the opened database to the generated database class before notifying callbacks.
        EvlevioEventsDatabase_Impl.attachDatabase(this.database, db);
        EvlevioEventsDatabase_Impl.internalInitInvalidationTracker(this.database, db);
        List<RoomDatabase.Callback> callbacks = EvlevioEventsDatabase_Impl.getOpenCallbacks(this.database);
        if (callbacks != null) {
            for (RoomDatabase.Callback callback : callbacks) {
                callback.onOpen(db);
            }
        }
    }

    public void onPreMigrate(SupportSQLiteDatabase db) {
        // Removes FTS sync triggers ahead of migration. DbEvent itself is created without FTS, so
        // here this is only the generic pre-migration step.
        DBUtil.dropFtsSyncTriggers(db);
    }

    /**
     * Left empty, so no extra work runs after a migration.
     */
    public void onPostMigrate(SupportSQLiteDatabase db) {
    }

    public ValidationResult onValidateSchema(SupportSQLiteDatabase db) {
        // Expected layout with one Column per table column, 18 in all. Only id has primary-key
        // position 1, and no column declares a default value.
        HashMap columns = new HashMap(18);
        columns.put("id", new Column("id", "INTEGER", true, 1, null, 1));
        columns.put("type", new Column("type", "TEXT", true, 0, null, 1));
        columns.put("timestamp", new Column("timestamp", "INTEGER", true, 0, null, 1));
        columns.put("version", new Column("version", "TEXT", true, 0, null, 1));
        columns.put("propertiesSerialized", new Column("propertiesSerialized", "TEXT", true, 0, null, 1));
        columns.put("appInfoId", new Column("appInfoId", "TEXT", false, 0, null, 1));
        columns.put("appInfoName", new Column("appInfoName", "TEXT", true, 0, null, 1));
        columns.put("appInfoVersion", new Column("appInfoVersion", "TEXT", true, 0, null, 1));
        columns.put("appInfoLanguage", new Column("appInfoLanguage", "TEXT", false, 0, null, 1));
        columns.put("appInfoAdId", new Column("appInfoAdId", "TEXT", false, 0, null, 1));
        columns.put("osInfoType", new Column("osInfoType", "TEXT", true, 0, null, 1));
        columns.put("osInfoVersion", new Column("osInfoVersion", "TEXT", true, 0, null, 1));
        columns.put("deviceInfoManufacturer", new Column("deviceInfoManufacturer", "TEXT", true, 0, null, 1));
        columns.put("deviceInfoModel", new Column("deviceInfoModel", "TEXT", true, 0, null, 1));
        columns.put("firebaseInfoProjectId", new Column("firebaseInfoProjectId", "TEXT", false, 0, null, 1));
        columns.put("firebaseInfoToken", new Column("firebaseInfoToken", "TEXT", false, 0, null, 1));
        columns.put("userInfoUserId", new Column("userInfoUserId", "TEXT", true, 0, null, 1));
        columns.put("userInfoSessionId", new Column("userInfoSessionId", "TEXT", true, 0, null, 1));
        // The two empty sets mean no foreign keys and no indices are expected. An extra index
        // found on disk would therefore make the tables compare unequal.
        TableInfo tableInfo = new TableInfo("DbEvent", columns, new HashSet(0), new HashSet(0));
        // Reads the layout the live database actually has, for comparison with the expected one.
        TableInfo found = TableInfo.read(db, "DbEvent");
        // On a match the result is valid and has no message. Otherwise the message lists the
        // expected and found layouts one after the other, so the differing column can be spotted.
        if (tableInfo.equals(found)) {
            return new ValidationResult(true, null);
        }
        StringBuilder sb = new StringBuilder("DbEvent(io.evlevio.sdk.internal.offline.DbEvent).\n Expected:\n");
        sb.append(tableInfo);
        sb.append("\n Found:\n");
        sb.append(found);
        return new ValidationResult(false, sb.toString());
    }
}
