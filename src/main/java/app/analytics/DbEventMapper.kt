/*
 * Converts analytics events to and from the flat DbEvent row, field by field. toDbEvent flattens
 * the nested info objects and joins the properties with PropertyEntryFormatter, and
 * toAnalyticsEvent undoes this by splitting that string and rebuilding the objects. A round trip
 * turns every property value into its string form and cuts the timestamp to whole milliseconds.
 */
package app.analytics

import analytics.AnalyticsEvent
import analytics.EventAppInfo
import analytics.EventDeviceInfo
import analytics.EventFirebaseInfo
import analytics.EventOsInfo
import analytics.EventType
import analytics.EventUserInfo
import java.time.Instant

object DbEventMapper {
    /**
     * Throws if the stored type string matches no EventType value, because first finds no element.
     * The row id is not used.
     */
    fun toAnalyticsEvent(dbEvent: DbEvent) =
        AnalyticsEvent(
            type = EventType.entries.first { it.value == dbEvent.type },
            version = dbEvent.version,
            properties =
                if (dbEvent.propertiesSerialized.isEmpty()) {
                    // This check comes first because splitting an empty string yields one empty
                    // piece, which would become an entry with an empty key.
                    emptyMap()
                } else {
                    dbEvent.propertiesSerialized.split(";-;").associate {
                        // Splits at the first = only, so "b=x=y" gives key b and value "x=y". A
                        // piece with no = maps to an empty value, and a repeated key keeps its
                        // last value.
                        val parts = it.split("=", limit = 2)
                        if (parts.size == 2) parts[0] to parts[1] else parts[0] to ""
                    }
                },
            timestamp = Instant.ofEpochMilli(dbEvent.timestamp),
            appInfo =
                EventAppInfo(
                    id = dbEvent.appInfoId,
                    name = dbEvent.appInfoName,
                    version = dbEvent.appInfoVersion,
                    language = dbEvent.appInfoLanguage,
                    adId = dbEvent.appInfoAdId,
                ),
            osInfo = EventOsInfo(type = dbEvent.osInfoType, version = dbEvent.osInfoVersion),
            deviceInfo =
                if (dbEvent.deviceInfoManufacturer.isNotEmpty() && dbEvent.deviceInfoModel.isNotEmpty()) {
                    // Device info is rebuilt only when both strings are non-empty, and toDbEvent
                    // writes empty strings when device info is missing.
                    EventDeviceInfo(
                        manufacturer = dbEvent.deviceInfoManufacturer,
                        model = dbEvent.deviceInfoModel,
                    )
                } else {
                    null
                },
            firebaseInfo =
                EventFirebaseInfo(
                    projectId = dbEvent.firebaseInfoProjectId,
                    token = dbEvent.firebaseInfoToken,
                ),
            userInfo = EventUserInfo(userId = dbEvent.userInfoUserId, sessionId = dbEvent.userInfoSessionId),
        )

    fun toDbEvent(event: AnalyticsEvent) =
        DbEvent(
            id = 0,
            type = event.type.value,
            timestamp = event.timestamp.toEpochMilli(),
            version = event.version,
            propertiesSerialized = event.properties.entries.joinToString(";-;", transform = PropertyEntryFormatter),
            appInfoId = event.appInfo.id,
            appInfoName = event.appInfo.name,
            appInfoVersion = event.appInfo.version,
            appInfoLanguage = event.appInfo.language,
            appInfoAdId = event.appInfo.adId,
            osInfoType = event.osInfo.type,
            osInfoVersion = event.osInfo.version,
            deviceInfoManufacturer = event.deviceInfo?.manufacturer ?: "",
            deviceInfoModel = event.deviceInfo?.model ?: "",
            firebaseInfoProjectId = event.firebaseInfo.projectId,
            firebaseInfoToken = event.firebaseInfo.token,
            userInfoUserId = event.userInfo.userId,
            userInfoSessionId = event.userInfo.sessionId,
        )
}
