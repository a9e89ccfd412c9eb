/*
 * Handles FCM pushes and token refreshes. A message that EvlevioNotifications recognizes is shown
 * only when the SDK instance exists and has a push notification config. Every new token goes to
 * EvlevioSdk.setFcmToken.
 */
package io.evlevio.sdk.internal.fcm

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import io.evlevio.sdk.EvlevioSdk
import io.evlevio.sdk.fcm.EvlevioNotifications

class EvlevioFcmMessagingService : FirebaseMessagingService() {

    override fun onMessageReceived(message: RemoteMessage) {
        super.onMessageReceived(message)

        if (EvlevioNotifications.isEvlevioMessage(message)) {
            // A null SDK instance drops the message without notice. An instance with no
            // configuration makes requireNotNull throw.
            EvlevioSdk.impl?.let { impl ->
                val configuration = requireNotNull(impl.configuration) { "EvlevioSdk.init must be called before using the SDK" }
                configuration.pushNotifications?.let { config ->
                    EvlevioNotifications.show(this, config, message)
                }
            }
        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
        EvlevioSdk.setFcmToken(token)
    }
}
