/*
 * Works as an invisible hop when a notification is tapped. It reads NotificationData from the
 * intent, sends an FCM_MESSAGE_CLICK event and a log line, builds the next intent from the
 * notification's action, starts it and finishes itself. Without the extra it only finishes.
 */
package io.evlevio.sdk.internal.fcm

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import analytics.EventType
import app.notification.AppAction
import app.notification.BrowserAction
import app.notification.DeepLinkAction
import app.notification.NotificationData
import io.evlevio.sdk.EvlevioSdk

open class EvlevioPushNotificationsTrackingJumpthroughActivity : Activity() {
    companion object {
        @JvmField
        var clickCount: Int = 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // A missing or mistyped "notification_data" extra gives null, which skips tracking and
        // forwarding.
        val notificationData: NotificationData? = intent.getParcelableExtra("notification_data")
        if (notificationData != null) {
            val nextIntent: Intent?

            EvlevioSdk.impl?.sendEvent(EventType.FCM_MESSAGE_CLICK, notificationData.toMap())
            EvlevioSdk.impl?.let { it.logger.log("Push notification clicked", null) }

            // Forward the click to the target described by the notification's action
            when (val action = notificationData.action) {
                AppAction -> {
                    // This is null when the package has no launch activity.
                    nextIntent = packageManager.getLaunchIntentForPackage(packageName)

                    nextIntent?.apply {
                        // Every payload pair is copied as a string extra, so the launched screen
                        // can read the notification's data.
                        for ((key, value) in notificationData.payload) {
                            putExtra(key, value)
                        }
                        // This brings an existing instance of the launch activity to the front
                        // instead of stacking a new copy.
                        addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                    }
                }
                is BrowserAction -> {
                    // The browser and deep-link branches build the same ACTION_VIEW intent.
                    // NEW_TASK lets the target open in its own task.
                    nextIntent = Intent(Intent.ACTION_VIEW, Uri.parse(action.url)).apply {
                        for ((key, value) in notificationData.payload) {
                            putExtra(key, value)
                        }
                    }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
                is DeepLinkAction -> {
                    nextIntent = Intent(Intent.ACTION_VIEW, Uri.parse(action.url)).apply {
                        for ((key, value) in notificationData.payload) {
                            putExtra(key, value)
                        }
                    }.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }

            startActivity(nextIntent)
        }

        // The activity finishes on every path, so it never stays on screen.
        finish()
    }
}
