/*
 * Holds the SDK's state, which init builds, and sends each tracking call through sendEvent, which
 * launches an EventSender coroutine on a main-thread scope. The enabled flag gates most calls, but
 * setFcmToken and setEnabled still use the identity store while disabled. The context,
 * identity-store and audience getters throw IllegalArgumentException until init has run.
 * Lifecycle, screen-view and ad-ID tracking are set up in init only when the configuration's
 * tracking options ask for them.
 */
package app.sdk

import analytics.EventType
import android.app.Application
import android.content.Context
import android.content.pm.PackageManager
import androidx.lifecycle.ProcessLifecycleOwner
import api.ApiClient
import audience.EvlevioAudienceClient
import identity.UserIdentity
import io.evlevio.sdk.Configuration
import io.evlevio.sdk.EvlevioAndroidLogger
import io.evlevio.sdk.EvlevioEvents
import io.evlevio.sdk.EvlevioLogger
import io.evlevio.sdk.audience.EvlevioAudience
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import mirazo.ActivityScreenTracker
import session.Session
import sync.EventProcessor

class EvlevioSdkImpl : EvlevioEvents {
    var configuration: Configuration? = null
    var apiClient: ApiClient? = null
    /**
     * Receives events whose send threw; null until init.
     */
    internal var uploader: EventProcessor? = null
    var logger: EvlevioLogger = EvlevioAndroidLogger()
    private var context: Context? = null
    private var identityStore: UserIdentity? = null
    private var audienceManager: EvlevioAudienceClient? = null
    /**
     * While false, the tracking calls return without sending anything.
     */
    private var enabled = true
    private var httpClient: OkHttpClient? = null
    val sessionManager = Session()
    var googleAdId: String? = null
    /**
     * Coroutines launched here start on the main thread.
     */
    val scope = CoroutineScope(Dispatchers.Main)

    /**
     * Gets the application context.
     * @throws IllegalArgumentException if the SDK has not been initialised.
     */
    fun getContext(): Context {
        return context ?: throw IllegalArgumentException("EvlevioSdk.init must be called before using the SDK")
    }

    /**
     * Gets the identity store.
     * @throws IllegalArgumentException if the SDK has not been initialised.
     */
    fun getIdentityStore(): UserIdentity {
        return identityStore ?: throw IllegalArgumentException("EvlevioSdk.init must be called before using the SDK")
    }

    /**
     * Get or generate new session ID
     */
    override val sessionId: String
        get() = Session.getOrRenewSessionId(sessionManager)

    /**
     * Get or generate new user ID
     */
    override val userId: String
        get() = getIdentityStore().getOrCreateUserId()

    override fun init(
        context: Context,
        configuration: Configuration,
        logger: EvlevioLogger,
    ) {
        this.configuration = configuration
        this.context = context
        this.logger = logger

        val builder = OkHttpClient.Builder()
        val interceptor = HttpLoggingInterceptor { message -> logger.log(message) }
        // Request and response bodies are logged only in debug mode.
        interceptor.level =
            if (configuration.debugMode) HttpLoggingInterceptor.Level.BODY
            else HttpLoggingInterceptor.Level.NONE
        httpClient = builder.addInterceptor(interceptor).build()
        apiClient = ApiClient(configuration.endpoint, httpClient!!)

        // Order matters: the processor needs apiClient, built just above. The identity store must
        // also exist before the fresh-install check below reads it.
        uploader = EventProcessor(context, apiClient!!, logger)
        identityStore = UserIdentity(context, TokenRegisteredCallback(this))
        audienceManager = EvlevioAudienceClient(httpClient!!, scope)

        val trackingOptions = configuration.automaticTrackingOptions
        if (trackingOptions.lifecycleEventsTracking) {
            ProcessLifecycleOwner.get().lifecycle.addObserver(LifecycleTracker(this))
            // The flag defaults to true, so the first init with lifecycle tracking sends
            // APP_INSTALLED once and then marks it done. Later inits skip it.
            val isFresh = getIdentityStore().preferences.getBoolean("fresh_install", true)
            if (isFresh) {
                sendEvent(EventType.APP_INSTALLED, emptyMap())
                getIdentityStore().markFreshInstallDone()
            }
        }

        if (trackingOptions.screenViewTracking) {
            (context.applicationContext as Application)
                .registerActivityLifecycleCallbacks(ActivityScreenTracker(ScreenViewCallback(this)))
        }

        // The ad ID is fetched on the IO dispatcher only when the AD_ID permission is granted.
        // Until that fetch finishes, googleAdId stays null in sent events.
        if (trackingOptions.googleAdIdTracking && getContext().checkSelfPermission("com.google.android.gms.permission.AD_ID") == PackageManager.PERMISSION_GRANTED) {
            scope.launch(Dispatchers.IO) {
                AdIdFetcher(this@EvlevioSdkImpl)
                    .fetch()
            }
        }
    }

    override fun setEnabled(value: Boolean) {
        // Computed before enabled is overwritten because it needs the old value. Only a change
        // from false to true, with a token already stored, resends the token event.
        val reEnabledWithFcmToken = !enabled && value && getIdentityStore().preferences.getString(
            "fcm_token", null) != null
        enabled = value

        if (reEnabledWithFcmToken) {
            sendEvent(EventType.FCM_TOKEN_REGISTERED, emptyMap())
        }
    }

    override fun trackCustomEvent(properties: Map<String, Any>) {
        if (!enabled) return

        sendEvent(EventType.CUSTOM, properties)
    }

    fun sendEvent(eventType: EventType, properties: Map<String, Any>) {
        if (!enabled) return

        // Returns before the event is actually sent; the caller never waits on it.
        scope.launch { EventSender(eventType, properties, this@EvlevioSdkImpl).send() }
    }

    override fun resetIdentity() {
        if (!enabled) return

        getIdentityStore().resetUserId()
        // Clears the session ID along with the user ID.
        sessionManager.sessionId = null
    }

    override fun trackLinkClick(url: String) {
        if (!enabled) return

        sendEvent(EventType.LINK_CLICK, mapOf("url" to url))
    }

    override fun trackScreenView(name: String, properties: Map<String, Any>) {
        if (!enabled) return

        // On duplicate keys the right-hand map wins, so a caller's "name" property is replaced.
        // For example, {"name" to "a"} with name "Home" becomes {"name" to "Home"}.
        sendEvent(EventType.SCREEN_VIEW, properties + mapOf("name" to name))
    }

    override fun setFcmToken(token: String) {
        // Read before saving so the comparison uses the old token. Setting the same token again
        // sends nothing, and while disabled the token is saved but no event is sent.
        val prevToken = getIdentityStore().preferences.getString("fcm_token", null)
        getIdentityStore().saveFcmToken(token)

        if (prevToken != token && enabled) {
            sendEvent(EventType.FCM_TOKEN_REGISTERED, emptyMap())
        }
    }

    override val audience: EvlevioAudience
        get() = audienceManager ?: throw IllegalArgumentException("EvlevioSdk.init must be called before using the SDK")
}
