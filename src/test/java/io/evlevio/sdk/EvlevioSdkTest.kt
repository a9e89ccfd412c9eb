/*
 * Tests EvlevioSdk's public API against EvlevioServer: the init checks, what custom, screen view
 * and link click events carry, user and session ids, the enabled switch, and the advertising id.
 * initSdk clears EvlevioSdk.impl and initialises again while the app's stored state remains. A
 * second initSdk call within one test therefore acts as an app restart, as the kept userId shows.
 */
package io.evlevio.sdk

import com.google.android.gms.ads.identifier.AdvertisingIdClient
import io.evlevio.server.EvlevioServer
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EvlevioSdkTest {
    private val server = EvlevioServer().apply { start() }

    @After
    fun stopServer() = server.stop()

    @Test
    fun initSendsAppInstalledOnTheFirstRunOnlyAndOnlyOnce() {
        // Clearing impl first makes tracking fail before any init, with IllegalArgumentException
        // and this exact message.
        EvlevioSdk.impl = null
        val notReady = assertThrows(IllegalArgumentException::class.java) { EvlevioSdk.trackCustomEvent(mapOf()) }
        assertEquals("EvlevioSdk.init must be called before using the SDK", notReady.message)

        val app = initSdk(server)
        server.awaitEvent("app_installed")
        // Calling init again while impl is set throws IllegalStateException; initSdk can only
        // re-init because it clears impl first.
        assertThrows(IllegalStateException::class.java) { EvlevioSdk.init(app, Configuration(server.endpoint, "demo-app")) }

        // The restart must not send app_installed again; the custom event waited for next is sent
        // after the restart's init.
        initSdk(server)
        EvlevioSdk.trackCustomEvent(mapOf("after" to "restart"))
        server.awaitEvent("custom")
        assertEquals(1, server.events.count { it.type == "app_installed" })
    }

    @Test
    fun customEventReachesTheServer() {
        initSdk(server)
        EvlevioSdk.trackCustomEvent(mapOf("plan" to "pro", "seats" to 3))

        val event = server.awaitEvent("custom")
        // Values are compared as JSON primitive content, so the number 3 comes back as the string
        // "3".
        assertEquals(mapOf("plan" to "pro", "seats" to "3"), event["properties"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content })
        assertEquals("demo-app", event["app_info"]!!.jsonObject["app_id"]!!.jsonPrimitive.content)
        assertEquals("android", event["os_info"]!!.jsonObject["type"]!!.jsonPrimitive.content)
        assertNotNull(event["device_info"]!!.jsonObject["model"])
        assertEquals(EvlevioSdk.userId, event["user_id"]!!.jsonPrimitive.content)
        assertEquals(EvlevioSdk.sessionId, event["session_id"]!!.jsonPrimitive.content)
    }

    @Test
    fun screenViewCarriesItsNameAndProperties() {
        initSdk(server, noAutomaticTracking)
        EvlevioSdk.trackScreenView("Checkout", mapOf("step" to 2))

        val event = server.awaitEvent("screen_view")
        assertEquals("Checkout", event.property("name"))
        assertEquals("2", event.property("step"))
    }

    @Test
    fun linkClickCarriesItsUrl() {
        initSdk(server, noAutomaticTracking)
        EvlevioSdk.trackLinkClick("https://example.com/offer")

        assertEquals("https://example.com/offer", server.awaitEvent("link_click").property("url"))
    }

    @Test
    fun userIdIsKeptAcrossRestartsAndResetGivesNewIds() {
        initSdk(server, noAutomaticTracking)
        val userId = EvlevioSdk.userId
        val sessionId = EvlevioSdk.sessionId
        initSdk(server, noAutomaticTracking)
        assertEquals(userId, EvlevioSdk.userId)

        // resetIdentity renews both ids; a plain restart keeps only the user id, which is the only
        // one the test checks there.
        EvlevioSdk.resetIdentity()
        assertNotEquals(userId, EvlevioSdk.userId)
        assertNotEquals(sessionId, EvlevioSdk.sessionId)
    }

    @Test
    fun disabledSdkDropsEventsAndResetsAndReregistersTheTokenWhenEnabled() {
        initSdk(server, noAutomaticTracking)
        val userId = EvlevioSdk.userId
        EvlevioSdk.setEnabled(false)
        EvlevioSdk.trackCustomEvent(mapOf("dropped" to true))
        EvlevioSdk.trackScreenView("Dropped")
        EvlevioSdk.trackLinkClick("https://example.com/dropped")
        // While disabled, reset and the token are not applied at once: the user id stays, and
        // nothing reaches the server.
        EvlevioSdk.resetIdentity()
        EvlevioSdk.setFcmToken("t1")
        assertEquals(userId, EvlevioSdk.userId)

        // Enabling again registers the token t1 given while disabled. That registration is the
        // only event, so none of the earlier tracking calls was queued.
        EvlevioSdk.setEnabled(true)
        server.awaitEvent("fcm_token_registered")
        assertEquals(listOf("fcm_token_registered"), server.events.map { it.type })
    }

    @Test
    fun advertisingIdIsSentOnlyWithThePermission() {
        // Ad id tracking is left at its default; only the missing AD_ID permission keeps ad_id
        // empty in the first event.
        val withoutPermission = AutomaticTrackingOptions(screenViewTracking = false, lifecycleEventsTracking = false)
        val app = initSdk(server, withoutPermission)
        EvlevioSdk.trackCustomEvent(mapOf("n" to 1))
        // ad_id is present as JSON null, for which contentOrNull gives null.
        assertNull(server.awaitEvent("custom")["app_info"]!!.jsonObject["ad_id"]!!.jsonPrimitive.contentOrNull)

        shadowOf(app).grantPermissions("com.google.android.gms.permission.AD_ID")
        initSdk(server, withoutPermission)
        // After the permission is granted, the re-init obtains the ad id in the background, so the
        // test waits for googleAdId before tracking; otherwise the event could go out without it.
        awaitUntil { EvlevioSdk.impl!!.googleAdId != null }
        EvlevioSdk.trackCustomEvent(mapOf("n" to 2))
        awaitUntil { server.events.size == 2 }
        val adId = server.events.last()["app_info"]!!.jsonObject["ad_id"]!!.jsonPrimitive.content
        assertEquals(AdvertisingIdClient.getAdvertisingIdInfo(app).id, adId)
    }
}
