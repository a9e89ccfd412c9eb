package io.evlevio.sdk

import io.evlevio.server.EvlevioServer
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EvlevioSdkTest {
    private val server = EvlevioServer().apply { start() }

    @After
    fun stopServer() = server.stop()

    @Test
    fun customEventReachesTheServer() {
        initSdk(server)
        EvlevioSdk.trackCustomEvent(mapOf("plan" to "pro", "seats" to 3))

        val event = server.awaitEvent("custom")
        assertEquals(mapOf("plan" to "pro", "seats" to "3"), event["properties"]!!.jsonObject.mapValues { it.value.jsonPrimitive.content })
        assertEquals("demo-app", event["app_info"]!!.jsonObject["app_id"]!!.jsonPrimitive.content)
        assertEquals("android", event["os_info"]!!.jsonObject["type"]!!.jsonPrimitive.content)
        assertNotNull(event["device_info"]!!.jsonObject["model"])
        assertEquals(EvlevioSdk.userId, event["user_id"]!!.jsonPrimitive.content)
        assertEquals(EvlevioSdk.sessionId, event["session_id"]!!.jsonPrimitive.content)
    }
}
