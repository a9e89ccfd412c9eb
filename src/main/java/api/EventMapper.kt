/*
 * Converts an internal AnalyticsEvent into the ApiEvent wire model in one pass, copying the user,
 * session, app, OS, device and Firebase fields into their Api counterparts.
 */
package api

import analytics.AnalyticsEvent
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonPrimitive

class EventMapper {
    /**
     * Timestamps become their toString text. Properties that are already JsonElement pass through
     * unchanged, and any other value becomes a JsonPrimitive of its toString, so 42 becomes the
     * string "42". Device info is the only nested part mapped with ?., so a null deviceInfo yields
     * null while the other parts are always built.
     */
    fun toApiEvent(event: AnalyticsEvent): ApiEvent {
        return ApiEvent(
            userId = event.userInfo.userId,
            sessionId = event.userInfo.sessionId,
            timestamp = event.timestamp.toString(),
            eventType = event.type.value,
            properties = event.properties.entries.associate { (key, value) ->
                key to (value as? JsonElement ?: JsonPrimitive(value.toString()))
            },
            appInfo = event.appInfo.let { info ->
                AppInfo(
                    appId = info.id,
                    appName = info.name,
                    appVersion = info.version,
                    adId = info.adId,
                    language = info.language,
                )
            },
            osInfo = event.osInfo.let { info ->
                ApiEventOsInfo(
                    type = info.type,
                    version = info.version,
                )
            },
            version = event.version,
            deviceInfo = event.deviceInfo?.let { info ->
                ApiEventDeviceInfo(
                    manufacturer = info.manufacturer,
                    model = info.model,
                )
            },
            firebaseInfo = event.firebaseInfo.let { info ->
                ApiEventFirebaseInfo(
                    projectId = info.projectId,
                    registrationToken = info.token,
                )
            },
        )
    }
}
