package io.evlevio.sdk

import android.content.Context

import app.sdk.EvlevioSdkImpl

import io.evlevio.sdk.audience.EvlevioAudience

import sync.EventProcessor

/**
 * Process-wide singleton. Every public member forwards to impl, which only a successful first init
 * creates.
 */
object EvlevioSdk : EvlevioEvents {
    internal var impl: EvlevioSdkImpl? = null

    /**
     * Throws IllegalArgumentException with this message while impl is null, which is before init
     * or after a failed init.
     */
    private fun requireImpl(): EvlevioSdkImpl {
        return requireNotNull(impl) {
            "EvlevioSdk.init must be called before using the SDK"
        }
    }

    /**
     * The unique identifier for the current user.
     */
    override val userId: String
        get() = requireImpl().userId

    /**
     * The unique identifier for the current session.
     */
    override val sessionId: String
        get() = requireImpl().sessionId

    /**
     * Initializes the EvlevioEvents SDK.
     *
     * @param context The application context.
     * @param configuration The configuration object for the SDK.
     * @param logger The logger implementation for logging events (default is EvlevioAndroidLogger).
     */
    override fun init(context: Context, configuration: Configuration, logger: EvlevioLogger) {
        // A second call throws rather than replacing impl, so the state built by the first call is
        // kept.
        if (impl == null) {
            // impl is assigned only after apply returns. If init throws, impl stays null and init
            // may be called again.
            impl = EvlevioSdkImpl().apply {
                init(context, configuration, logger)
            }
        } else {
            throw IllegalStateException("EvlevioSdk.init must be called only once")
        }
    }

    /**
     * Enables or disables data collection and storage of events.
     *
     * @param enabled A boolean indicating whether events should be allowed.
     */
    override fun setEnabled(enabled: Boolean) {
        requireImpl().setEnabled(enabled)
    }

    /**
     * Records a custom event with the given properties.
     *
     * @param properties A map of properties describing the custom event.
     */
    override fun trackCustomEvent(properties: Map<String, Any>) {
        requireImpl().trackCustomEvent(properties)
    }

    /**
     * Resets the user's identity.
     */
    override fun resetIdentity() {
        requireImpl().resetIdentity()
    }

    /**
     * Tracks a link click event.
     *
     * @param url The URL that was clicked.
     */
    override fun trackLinkClick(url: String) {
        requireImpl().trackLinkClick(url)
    }

    /**
     * Records a screen view event with the given screen name and properties.
     *
     * @param name The name of the screen that was viewed.
     * @param properties A map of properties describing the screen view (default is an empty map).
     */
    override fun trackScreenView(name: String, properties: Map<String, Any>) {
        requireImpl().trackScreenView(name, properties)
    }

    /**
     * Sets the FCM (Firebase Cloud Messaging) token for the current user.
     *
     * @param token The FCM token value to set.
     */
    override fun setFcmToken(token: String) {
        requireImpl().setFcmToken(token)
    }

    override val audience: EvlevioAudience
        get() = requireImpl().audience

    /**
     * Manually triggers a synchronization of collected events.
     */
    internal suspend fun performSync() {
        // Unlike the public members, this returns silently before init instead of throwing.
        val currentImpl = impl ?: return
        currentImpl.logger.log("Performing sync")
        // Skipped when uploader is null. The log line above is still written in that case.
        currentImpl.uploader?.let { EventProcessor.sync(it) }
    }
}
