/*
 * Sends a token-registered event when the identity store reports a non-null token and ignores null
 * ones.
 */
package app.sdk

import analytics.EventType

class TokenRegisteredCallback(private val sdk: EvlevioSdkImpl) : (String?) -> Unit {
    override fun invoke(token: String?) {
        if (token != null) {
            sdk.sendEvent(EventType.FCM_TOKEN_REGISTERED, emptyMap())
        }
    }
}
