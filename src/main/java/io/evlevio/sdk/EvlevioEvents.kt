package io.evlevio.sdk

import android.content.Context

import io.evlevio.sdk.audience.EvlevioAudience

/**
 * Implemented by EvlevioSdk, where every member except init throws IllegalArgumentException until
 * init has run. Calling init a second time throws IllegalStateException.
 */
interface EvlevioEvents {
    /**
     * Initializes the EvlevioEvents SDK.
     *
     * @param context The application context.
     * @param configuration The configuration object for the SDK.
     * @param logger The logger implementation for logging events (default is EvlevioAndroidLogger).
     */
    fun init(context: Context, configuration: Configuration, logger: EvlevioLogger = EvlevioAndroidLogger())

    /**
     * The unique identifier for the current user.
     */
    val userId: String

    /**
     * The unique identifier for the current session.
     */
    val sessionId: String

    /**
     * Enables or disables data collection and storage of events.
     *
     * @param enabled A boolean indicating whether events should be allowed.
     */
    fun setEnabled(enabled: Boolean)

    /**
     * Records a custom event with the given properties.
     *
     * @param properties A map of properties describing the custom event.
     */
    fun trackCustomEvent(properties: Map<String, Any>)

    /**
     * Resets the user's identity.
     */
    fun resetIdentity()

    /**
     * Tracks a link click event.
     *
     * @param url The URL that was clicked.
     */
    fun trackLinkClick(url: String)

    /**
     * Records a screen view event with the given screen name and properties.
     *
     * @param name The name of the screen that was viewed.
     * @param properties A map of properties describing the screen view (default is an empty map).
     */
    fun trackScreenView(name: String, properties: Map<String, Any> = mapOf())

    /**
     * Entry point for audience lookups through wbs. On EvlevioSdk, reading it before init throws
     * like the other members.
     */
    val audience: EvlevioAudience

    /**
     * Sets the FCM (Firebase Cloud Messaging) token for the current user.
     *
     * @param token The FCM token value to set.
     */
    fun setFcmToken(token: String)

}
