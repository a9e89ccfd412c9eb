/*
 * Tests FCM handling through EvlevioFcmMessagingService, which Robolectric builds and the tests
 * call directly with tokens and messages. A message marked is_evlevio_message is tracked as
 * fcm_message_received and shown as a notification on the configured channel, but only with
 * POST_NOTIFICATIONS granted and push enabled. A tap sends the notification's PendingIntent to
 * EvlevioPushNotificationsTrackingJumpthroughActivity, which reports fcm_message_click and starts
 * the target of the message's action with its extra data.
 */
package io.evlevio.sdk

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Parcel
import app.notification.AppAction
import app.notification.BrowserAction
import app.notification.DeepLinkAction
import app.notification.NotificationData
import app.notification.NotificationUi
import com.google.firebase.messaging.RemoteMessage
import io.evlevio.sdk.fcm.PushNotificationsConfiguration
import io.evlevio.sdk.internal.fcm.EvlevioFcmMessagingService
import io.evlevio.sdk.internal.fcm.EvlevioPushNotificationsTrackingJumpthroughActivity
import io.evlevio.server.EvlevioServer
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PushTest {
    private val server = EvlevioServer().apply { start() }
    private val push = PushNotificationsConfiguration(accentColor = 0xFF00AA00.toInt(), channelName = "Offers", channelId = "offers")
    /**
     * The service is built once per test, before initSdk runs. The test that re-initialises shows
     * that the service reads the SDK's current configuration each time a message arrives.
     */
    private val service = Robolectric.buildService(EvlevioFcmMessagingService::class.java).create().get()

    @After
    fun stopServer() = server.stop()

    /**
     * campaign is not among the message's own fields; the tests expect it to come through as an
     * extra on the opened intent.
     */
    private fun message(action: String, url: String = "evlevio://offers/1") = RemoteMessage("fcm-1", mapOf(
        "is_evlevio_message" to "true", "message_id" to "m1", "title" to "Sale", "body" to "Half price",
        "action" to action, "url" to url, "campaign" to "spring",
    ))

    private fun notifications(app: Application) = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications

    // Taps the notification and lets the jump-through activity forward it; returns where it went.
    private fun tap(app: Application, notification: Notification): Intent {
        // Under Robolectric, sending the PendingIntent only records the started intent; the
        // jump-through activity is then built from that recorded intent.
        notification.contentIntent.send()
        val jump = Robolectric.buildActivity(EvlevioPushNotificationsTrackingJumpthroughActivity::class.java, shadowOf(app).nextStartedActivity).create().get()
        // The jump-through activity must forward and finish in onCreate; only the activity it
        // started is returned.
        assertTrue(jump.isFinishing)
        return shadowOf(jump).nextStartedActivity
    }

    @Test
    fun newTokenIsRegisteredOnceAndCarriedByLaterEvents() {
        initSdk(server, noAutomaticTracking)
        EvlevioSdk.userId // a new user id registers the stored token again
        service.onNewToken("t1")
        server.awaitEvent("fcm_token_registered")
        // Handing in the same token again must not register it a second time, which is why the
        // count below is one.
        service.onNewToken("t1")
        EvlevioSdk.trackCustomEvent(mapOf("after" to "token"))

        // Events tracked after registration carry the token in firebase_info.registration_token.
        val token = server.awaitEvent("custom")["firebase_info"]!!.jsonObject["registration_token"]!!.jsonPrimitive.content
        assertEquals("t1", token)
        assertEquals(1, server.events.count { it.type == "fcm_token_registered" })
    }

    @Test
    fun evlevioMessageIsTrackedAndShownOnTheConfiguredChannel() {
        val app = initSdk(server, noAutomaticTracking, push)
        // The permission is granted before the message arrives, since without it no notification
        // is posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(message("deeplink"))

        val received = server.awaitEvent("fcm_message_received")
        assertEquals(listOf("m1", "Sale", "Half price", "deeplink", "evlevio://offers/1", "spring"),
            listOf("message_id", "title", "body", "action", "url", "campaign").map { received.property(it) })
        val notification = notifications(app).single()
        assertEquals("offers", notification.channelId)
        assertEquals("Offers", app.getSystemService(NotificationManager::class.java)!!.getNotificationChannel("offers").name)
        assertEquals("Sale", notification.extras.getString(Notification.EXTRA_TITLE))
        assertEquals("Half price", notification.extras.getString(Notification.EXTRA_TEXT))
        assertEquals(push.accentColor, notification.color)
    }

    @Test
    fun noNotificationWithoutThePermissionOrWithPushDisabledAndOtherMessagesAreLeftAlone() {
        val app = initSdk(server, noAutomaticTracking, push)
        // A message without is_evlevio_message is not tracked and is left alone, so the count of
        // one below comes only from the Evlevio message.
        service.onMessageReceived(RemoteMessage("fcm-2", mapOf("title" to "Not ours")))
        service.onMessageReceived(message("deeplink"))
        server.awaitEvent("fcm_message_received")
        assertEquals(1, server.events.size)

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // Re-initialising with pushEnabled false, now with the permission granted, checks that
        // this setting alone blocks the notification on the same service.
        initSdk(server, noAutomaticTracking, PushNotificationsConfiguration(pushEnabled = false))
        service.onMessageReceived(message("deeplink"))
        // The shadow lists every notification posted, so this covers the two earlier messages (no
        // permission) and this one (push disabled).
        assertTrue(notifications(app).isEmpty())
    }

    @Test
    fun tapSendsTheClickAndOpensTheUrlWithTheExtraData() {
        val app = initSdk(server, noAutomaticTracking, push)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        service.onMessageReceived(message("deeplink"))

        val next = tap(app, notifications(app).single())
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals("evlevio://offers/1", next.dataString)
        assertEquals("spring", next.getStringExtra("campaign"))
        assertEquals("m1", server.awaitEvent("fcm_message_click").property("message_id"))
    }

    @Test
    fun appActionUnknownActionAndEmptyUrlOpenTheApp() {
        val app = initSdk(server, noAutomaticTracking, push)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        // A launcher activity is registered so that the app's launch intent resolves to it; the
        // fallback cases are expected to open this activity.
        val launcher = ComponentName(app, "io.evlevio.sdk.LauncherActivity")
        shadowOf(app.packageManager).addActivityIfNotPresent(launcher)
        shadowOf(app.packageManager).addIntentFilterForActivity(launcher, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })

        // The app action, an unknown action and a browser action with an empty URL all fall back
        // to opening the app with the extra data.
        for (message in listOf(message("app"), message("unknown"), message("browser", url = ""))) {
            service.onMessageReceived(message)
            // Notifications build up across the loop, so the newest one is the one just posted.
            val next = tap(app, notifications(app).last())
            assertEquals(launcher, next.component)
            assertEquals("spring", next.getStringExtra("campaign"))
        }
    }

    @Test
    fun notificationDataSurvivesAParcel() {
        for (action in listOf(AppAction, DeepLinkAction("evlevio://offers/1"), BrowserAction("https://example.com"))) {
            val data = NotificationData("m1", "fcm-1", action, NotificationUi("Sale", "Half price", null), mapOf("campaign" to "spring"))
            val parcel = Parcel.obtain()
            data.writeToParcel(parcel, 0)
            // The parcel is rewound so that CREATOR reads from the start of what was written.
            parcel.setDataPosition(0)
            assertEquals(data, NotificationData.CREATOR.createFromParcel(parcel))
        }
    }
}
