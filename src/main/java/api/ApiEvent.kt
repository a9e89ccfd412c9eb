/*
 * JSON shape of one event for kotlinx.serialization: each annotated property is written under its
 * snake_case @SerialName key, properties hold arbitrary JSON values, and device_info may be null.
 */
package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

@Serializable
data class ApiEvent(
    @SerialName("user_id") val userId: String,
    @SerialName("session_id") val sessionId: String,
    val timestamp: String,
    @SerialName("event_type") val eventType: String,
    val properties: Map<String, JsonElement>,
    @SerialName("app_info") val appInfo: AppInfo,
    @SerialName("os_info") val osInfo: ApiEventOsInfo,
    val version: String,
    @SerialName("device_info") val deviceInfo: ApiEventDeviceInfo?,
    @SerialName("firebase_info") val firebaseInfo: ApiEventFirebaseInfo,
)
