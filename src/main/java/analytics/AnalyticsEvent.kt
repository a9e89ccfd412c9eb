/*
 * One analytics event: its type, properties and timestamp plus app, OS, user and Firebase details,
 * with device details optional.
 */
package analytics

import java.time.Instant

data class AnalyticsEvent(
    val type: EventType,
    val version: String,
    val properties: Map<String, Any>,
    val timestamp: Instant,
    val appInfo: EventAppInfo,
    val osInfo: EventOsInfo,
    val deviceInfo: EventDeviceInfo?,
    val firebaseInfo: EventFirebaseInfo,
    val userInfo: EventUserInfo,
)
