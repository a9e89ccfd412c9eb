package io.evlevio.sdk.fcm

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import analytics.EventType
import app.image.ImageDownloadTask
import app.notification.AppAction
import app.notification.BrowserAction
import app.notification.DeepLinkAction
import app.notification.NotificationData
import app.notification.NotificationUi
import com.google.firebase.messaging.RemoteMessage
import io.evlevio.sdk.EvlevioSdk
import io.evlevio.sdk.internal.fcm.EvlevioPushNotificationsTrackingJumpthroughActivity
import kotlin.concurrent.thread
import kotlin.jvm.internal.Ref
import kotlin.random.Random

/**
 * EvlevioNotifications is an object that handles receipt and display of push
 * notifications from Evlevio and action upon them.
 *
 * To use Evlevio's notifications, make sure the SDK is initialized. Then with a [RemoteMessage] from
 * the push notifications provider (FCM), [show] it.
 * 1. super.onMessageReceived(remoteMessage)
 * 2. if (EvlevioNotifications.isEvlevioMessage(remoteMessage)) {
 *      EvlevioNotifications.show(this@MyFirebaseMessagingService, remoteMessage)
 *    } else {
 *      Handle push notifications from other providers.
 *    }
 */
object EvlevioNotifications {
    private val requestCodeGenerator = Random

    private fun showNotification(
        context: Context,
        configuration: PushNotificationsConfiguration,
        data: NotificationData
    ) {
        val notificationManagerCompat = NotificationManagerCompat.from(context)

        // Ensure that the notification channel is created
        ensureNotificationChannelExists(notificationManagerCompat, configuration)

        val notificationBuilder = NotificationCompat.Builder(context, configuration.channelId)
            .setContentTitle(data.ui.title)
            .setContentText(data.ui.body)
            .setStyle(NotificationCompat.BigTextStyle().bigText(data.ui.body))
            .setSmallIcon(configuration.pushIconResId ?: android.R.drawable.ic_dialog_info)
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true) // Automatically removes the notification when clicked

        // Set the accent color if provided
        configuration.accentColor?.let { accentColor ->
            notificationBuilder.setColor(accentColor)
        }

        handleNotificationImage(notificationBuilder, data.ui.imageUrl)

        handleNotificationClick(context, notificationBuilder, data)

        // Show the notification
        notificationManagerCompat.notify(data.id.hashCode(), notificationBuilder.build())
    }

    private fun handleNotificationImage(
        notificationBuilder: NotificationCompat.Builder,
        imageUrl: String?
    ) {
        imageUrl?.let {
            // BigPictureStyle replaces the BigTextStyle set earlier, so the expanded view shows
            // the image instead of the full body text.
            getBitmapFromUrl(imageUrl)?.let { bitmap ->
                notificationBuilder.setStyle(
                    NotificationCompat.BigPictureStyle().bigPicture(bitmap)
                )
            }
        }
    }

    /**
     * Blocks the caller until the download thread ends. It returns null when the download fails or
     * produces no image.
     */
    private fun getBitmapFromUrl(url: String): Bitmap? {
        // This is a mutable holder that the download task writes into. It is read only after join,
        // so the worker's write is visible here.
        val bitmap = Ref.ObjectRef<Bitmap?>()

        // Run network operation in a background thread
        val thread = thread {
            try {
                val imageDownloadTask = ImageDownloadTask(url, bitmap)
                imageDownloadTask()
            } catch (e: Exception) {
                // The error is logged and swallowed. The bitmap stays null and the notification is
                // still shown, just without an image.
                Log.e("NotificationUtils", "Failed to download image from URL: $url", e)
            }
        }

        // Wait for the thread to complete (to ensure image download completes before proceeding)
        thread.join()

        return bitmap.element
    }

    private fun handleNotificationClick(
        context: Context,
        notificationBuilder: NotificationCompat.Builder,
        data: NotificationData
    ) {
        val trackingIntent = getTrackingIntent(context, data)
        val pendingIntent = getNotificationPendingIntent(context, trackingIntent, data)
        notificationBuilder.setContentIntent(pendingIntent)
    }

    private fun getTrackingIntent(
        context: Context,
        data: NotificationData,
    ): Intent {
        return Intent(context, EvlevioPushNotificationsTrackingJumpthroughActivity::class.java).apply {
            putExtra("notification_data", data)
            // Add flags to ensure it doesn't reopen previous activities
            addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
    }

    private fun getNotificationPendingIntent(
        context: Context,
        trackingIntent: Intent,
        data: NotificationData
    ): PendingIntent {
        // Every action type opens the tracking activity. The action itself travels inside the
        // notification_data extra.
        return when (data.action) {
            is AppAction, is DeepLinkAction, is BrowserAction -> {
                PendingIntent.getActivity(
                    context,
                    requestCodeGenerator.nextInt(),
                    trackingIntent,
                    pendingIntentFlags
                )
            }
        }
    }

    /**
     * FLAG_IMMUTABLE is required when targeting Android 12 and above.
     */
    private val pendingIntentFlags: Int
        get() = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

    private fun ensureNotificationChannelExists(
        notificationManagerCompat: NotificationManagerCompat,
        configuration: PushNotificationsConfiguration
    ) {
        // Check if the channel exists; if not, create it
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel is created only when absent. A channel that already exists keeps its
            // name, description and importance, even if the configuration later changes.
            if (notificationManagerCompat.getNotificationChannel(configuration.channelId) == null) {
                val channel = NotificationChannel(
                    configuration.channelId,
                    configuration.channelName,
                    NotificationManager.IMPORTANCE_DEFAULT
                )
                channel.description = configuration.channelDescription
                notificationManagerCompat.createNotificationChannel(channel)
            }
        }
    }

    /**
     * Checks whether a [RemoteMessage] is a Evlevio push notification and can be
     * consumed by the SDK.
     *
     * @param message [RemoteMessage]
     * @return true if the message is from Evlevio
     */
    fun isEvlevioMessage(message: RemoteMessage): Boolean {
        // Only the presence of the key matters; its value is ignored.
        return message.data.containsKey("is_evlevio_message")
    }

    /**
     * Handles and shows a push notification based on the provided arguments.
     * A push notification will be displayed if all the following conditions are met:
     * 1. POST_NOTIFICATIONS permission is granted (if Android version >= 13)
     * 2. Push notifications are enabled in Evlevio configuration
     */
    fun show(
        context: Context,
        message: RemoteMessage
    ) {
        // An uninitialized SDK returns silently, but an initialized SDK without a configuration
        // throws.
        val sdk = EvlevioSdk.impl
            ?: return // If Evlevio SDK is not initialized, push notifications can't work.
        val configuration = sdk.configuration
            ?: throw IllegalArgumentException("EvlevioSdk.init must be called before using the SDK")
        // A null pushNotifications section means push is disabled.
        val pushNotifications = configuration.pushNotifications
            ?: return // Early return if push notifications are disabled in the Evlevio configuration.

        show(context, pushNotifications, message)
    }

    /**
     * Handles and shows a push notification based on the provided arguments.
     * A push notification will be displayed if all the following conditions are met:
     * 1. POST_NOTIFICATIONS permission is granted (if Android version >= 13)
     * 2. Push notifications are enabled in Evlevio configuration
     */
    internal fun show(
        context: Context,
        configuration: PushNotificationsConfiguration,
        message: RemoteMessage
    ) {

        // Returns before any logging or event, so disabled pushes are not tracked.
        if (!configuration.pushEnabled) {
            // Early exit if push notifications are disabled
            return
        }

        // Missing keys become empty strings. Notifications without message_id therefore share one
        // notify id and replace each other.
        val notificationId = message.data["message_id"] ?: ""
        val fcmMessageId = message.messageId ?: ""
        val title = message.data["title"] ?: ""
        val body = message.data["body"] ?: ""
        val notificationUi = NotificationUi(
            title = title,
            body = body,
            imageUrl = message.data["image"]
        )

        // A deeplink or browser action with a missing or empty url degrades to AppAction rather
        // than failing.
        val notificationAction = when (message.data["action"]) {
            "app" -> AppAction
            "deeplink" -> {
                val url = message.data["url"]
                if (!url.isNullOrEmpty()) {
                    DeepLinkAction(url = url)
                } else {
                    AppAction // fallback action
                }
            }
            "browser" -> {
                val url = message.data["url"]
                if (!url.isNullOrEmpty()) {
                    BrowserAction(url = url)
                } else {
                    AppAction // fallback action
                }
            }
            else -> {
                // Fallback action if action type is unknown or missing
                AppAction
            }
        }

        // Create metadata with all data except known keys
        val metaData = message.data.filterKeys { key ->
            key !in setOf(
                "message_id", "title", "body", "image", "action", "url", "is_evlevio_message"
            )
        }
        val notification = NotificationData(
            id = notificationId,
            googleMessageId = fcmMessageId,
            action = notificationAction,
            ui = notificationUi,
            payload = metaData
        )

        EvlevioSdk.impl?.let { sdk ->
            sdk.logger.log("Received notification: $notification", null)
        }

        // The event is sent before the permission check, so receipt is tracked even when nothing
        // is displayed.
        EvlevioSdk.impl?.sendEvent(EventType.FCM_MESSAGE_RECEIVED, notification.toMap())

        // Show a push notification only if the app has the POST_NOTIFICATIONS runtime permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            context.checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED
        ) {
            return
        }

        showNotification(
            context = context,
            configuration = configuration,
            data = notification
        )
    }
}
