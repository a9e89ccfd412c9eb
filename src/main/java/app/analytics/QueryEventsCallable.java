/*
 * Runs a prepared Room query against the event database and maps each result row to a DbEvent,
 * returning them as an ArrayList in cursor order. Column positions are looked up by name once,
 * before the loop, so the query may select columns in any order as long as all eighteen are
 * present. The cursor is closed and the query object is released when call finishes, whether it
 * returns or throws.
 */
package app.analytics;

import android.database.Cursor;

import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import java.util.ArrayList;
import java.util.concurrent.Callable;

public final class QueryEventsCallable implements Callable {
    public final EventDao dao;
    public final RoomSQLiteQuery query;

    public QueryEventsCallable(EventDao dao, RoomSQLiteQuery query) {
        this.dao = dao;
        this.query = query;
    }

    @Override
    public Object call() {
        // The cursor is opened without copying and with no cancellation signal.
        Cursor cursor = DBUtil.query(this.dao.database, this.query, false, null);
        try {
            // getColumnIndexOrThrow throws as soon as any expected column is absent from the
            // result. This stops before any row is read, instead of failing partway through the
            // loop.
            int idIndex = CursorUtil.getColumnIndexOrThrow(cursor, "id");
            int typeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "type");
            int timestampIndex = CursorUtil.getColumnIndexOrThrow(cursor, "timestamp");
            int versionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "version");
            int propertiesSerializedIndex = CursorUtil.getColumnIndexOrThrow(cursor, "propertiesSerialized");
            int appInfoIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appInfoId");
            int appInfoNameIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appInfoName");
            int appInfoVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appInfoVersion");
            int appInfoLanguageIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appInfoLanguage");
            int appInfoAdIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "appInfoAdId");
            int osInfoTypeIndex = CursorUtil.getColumnIndexOrThrow(cursor, "osInfoType");
            int osInfoVersionIndex = CursorUtil.getColumnIndexOrThrow(cursor, "osInfoVersion");
            int deviceInfoManufacturerIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceInfoManufacturer");
            int deviceInfoModelIndex = CursorUtil.getColumnIndexOrThrow(cursor, "deviceInfoModel");
            int firebaseInfoProjectIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "firebaseInfoProjectId");
            int firebaseInfoTokenIndex = CursorUtil.getColumnIndexOrThrow(cursor, "firebaseInfoToken");
            int userInfoUserIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userInfoUserId");
            int userInfoSessionIdIndex = CursorUtil.getColumnIndexOrThrow(cursor, "userInfoSessionId");
            // The list is sized from the row count up front. A query with no matching rows yields
            // an empty list, not null.
            ArrayList events = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                int id = cursor.getInt(idIndex);
                String type = cursor.getString(typeIndex);
                long timestamp = cursor.getLong(timestampIndex);
                String version = cursor.getString(versionIndex);
                String propertiesSerialized = cursor.getString(propertiesSerializedIndex);
                // Only the five nullable columns are tested with isNull and turned into Java null:
                // appInfoId, appInfoLanguage, appInfoAdId and the two firebaseInfo columns. The
                // others are NOT NULL in the schema and are read directly.
                String appInfoId = cursor.isNull(appInfoIdIndex) ? null : cursor.getString(appInfoIdIndex);
                String appInfoName = cursor.getString(appInfoNameIndex);
                String appInfoVersion = cursor.getString(appInfoVersionIndex);
                String appInfoLanguage = cursor.isNull(appInfoLanguageIndex) ? null : cursor.getString(appInfoLanguageIndex);
                String appInfoAdId = cursor.isNull(appInfoAdIdIndex) ? null : cursor.getString(appInfoAdIdIndex);
                // Arguments are passed in the table's column order, the same order the insert
                // adapter binds them.
                events.add(new DbEvent(id, type, timestamp, version, propertiesSerialized, appInfoId, appInfoName, appInfoVersion, appInfoLanguage, appInfoAdId, cursor.getString(osInfoTypeIndex), cursor.getString(osInfoVersionIndex), cursor.getString(deviceInfoManufacturerIndex), cursor.getString(deviceInfoModelIndex), cursor.isNull(firebaseInfoProjectIdIndex) ? null : cursor.getString(firebaseInfoProjectIdIndex), cursor.isNull(firebaseInfoTokenIndex) ? null : cursor.getString(firebaseInfoTokenIndex), cursor.getString(userInfoUserIdIndex), cursor.getString(userInfoSessionIdIndex)));
            }
            return events;
        } finally {
            // Closing the cursor and releasing the query sit in finally, so both happen even when
            // a column lookup throws on a schema mismatch.
            cursor.close();
            this.query.release();
        }
    }
}
