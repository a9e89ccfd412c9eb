/*
 * Builds one analytics event from app, OS, device, Firebase and user details read at call time,
 * then posts it on the IO dispatcher. On success it records the send time on the session manager.
 * On any exception it passes the event to the SDK's uploader instead.
 */
package app.sdk

import android.os.Build
import analytics.AnalyticsEvent
import analytics.EventAppInfo
import analytics.EventDeviceInfo
import analytics.EventFirebaseInfo
import analytics.EventOsInfo
import analytics.EventType
import analytics.EventUserInfo
import api.SendEventCall
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.time.Instant
import java.util.Locale

class EventSender(
    private val eventType: EventType,
    private val properties: Map<String, Any>,
    private val sdk: EvlevioSdkImpl
) {
    /**
     * Send event to Evlevio.
     */
    suspend fun send() {
        val timestamp = Instant.now()

        // The non-null assertion throws if this runs before init has set the configuration.
        val config = sdk.configuration!!

        val appId = config.appId
        val appName = sdk.getContext().packageManager.getApplicationLabel(sdk.getContext().applicationInfo).toString()
        val packageInfo = sdk.getContext().packageManager.getPackageInfo(sdk.getContext().packageName, 0)
        val version = packageInfo.versionName.orEmpty()
        val locale = Locale.getDefault()

        val appInfo = EventAppInfo(appId, appName, version, locale.language, sdk.googleAdId)
        val osInfo = EventOsInfo("android", Build.VERSION.RELEASE)
        val manufacturer = Build.MANUFACTURER
        val model = Build.MODEL
        val deviceInfo = EventDeviceInfo(manufacturer, model)
        // The token part is null when no token has been saved under "fcm_token".
        val firebaseInfo = EventFirebaseInfo(config.firebaseProjectId, sdk.getIdentityStore().preferences.getString("fcm_token", null))

        val event = AnalyticsEvent(
            type = eventType,
            version = "1.0.0",
            properties = properties,
            timestamp = timestamp,
            appInfo,
            osInfo,
            deviceInfo,
            firebaseInfo,
            EventUserInfo(sdk.getIdentityStore().getOrCreateUserId(), sdk.sessionId)
        )
        try {
            sdk.apiClient?.let {
                // Callers launch this on the main-thread scope, so the network call is switched to
                // the IO dispatcher.
                withContext(Dispatchers.IO) { SendEventCall(it, event).send() }
            }
            sdk.logger.log("Event $eventType sent")
            // Only reached when no exception is thrown, so a failed send leaves the last-sent time
            // unchanged.
            sdk.sessionManager.lastEventSentAt = Instant.now()
        } catch (e: Exception) {
            // The event then goes to the uploader's processEvent. If init never ran, an
            // IllegalArgumentException is thrown from inside this catch.
            sdk.logger.log("Event $eventType sent failed", e)

            (sdk.uploader ?: throw IllegalArgumentException("EvlevioSdk.init must be called before using the SDK")).processEvent(event)
        }
    }
}
