/*
 * Carries the on/off switch and display settings for push notifications, with the channel fields
 * falling back to the private defaults below when omitted.
 */
package io.evlevio.sdk.fcm

import androidx.annotation.ColorInt

/**
 * JvmOverloads gives Java callers constructors that leave out trailing arguments, which then take
 * these defaults.
 */
data class PushNotificationsConfiguration @JvmOverloads constructor(
    val pushEnabled: Boolean = true,
    @ColorInt
    var accentColor: Int? = null,
    var channelName: String = DEFAULT_NOTIFICATION_CHANNEL_NAME,
    var channelDescription: String = DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION,
    var channelId: String = DEFAULT_NOTIFICATION_CHANNEL_ID,
    var pushIconResId: Int? = null,
)

private const val DEFAULT_NOTIFICATION_CHANNEL_ID = "evlevio_notifications"
private const val DEFAULT_NOTIFICATION_CHANNEL_NAME = "Evlevio"
private const val DEFAULT_NOTIFICATION_CHANNEL_DESCRIPTION = "Notifications"
