package io.evlevio.sdk

import io.evlevio.sdk.fcm.PushNotificationsConfiguration

/**
 * Configures the EvlevioSDK.
 *
 * @property endpoint the base API endpoint.
 * @property appId the application id.
 * @property debugMode enable debugging messages.
 * @property pushNotifications sets the push notification configuration.
 * @property language the selected language. Optional, defaults to null.
 * @property firebaseProjectId the project id of the firebase project. Optional, defaults to null.
 * @property automaticTrackingOptions configure automatic tracking.
 */
data class Configuration @JvmOverloads constructor(
    val endpoint: String,
    val appId: String,
    val debugMode: Boolean = false,
    val pushNotifications: PushNotificationsConfiguration = PushNotificationsConfiguration(),
    val language: String? = null,
    val firebaseProjectId: String? = null,
    @Deprecated(
        "Use automaticTrackingOptions instead. Getter is not valid",
        ReplaceWith("automaticTrackingOptions")
    )
    val automaticTrackingEnabled: Boolean = true,
    val automaticTrackingOptions: AutomaticTrackingOptions = AutomaticTrackingOptions(
        screenViewTracking = automaticTrackingEnabled,
        lifecycleEventsTracking = automaticTrackingEnabled,
        googleAdIdTracking = automaticTrackingEnabled
    )
)
