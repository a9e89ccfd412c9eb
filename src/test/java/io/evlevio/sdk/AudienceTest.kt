/*
 * Tests the audience lookup `wbs` end to end against EvlevioServer: a test first tracks events so
 * the server holds data for the current user, then checks the callback's result or error against
 * what the server works out from those events. Each test starts from initSdk with
 * noAutomaticTracking, so only the events it tracks reach the server. Results are polled with
 * awaitUntil, which keeps the main looper running while the SDK's work and the callback complete.
 */
package io.evlevio.sdk

import android.os.Looper
import audience.EvlevioAudienceClient
import io.evlevio.sdk.audience.EvlevioAudience
import io.evlevio.sdk.audience.EvlevioAudienceError
import io.evlevio.sdk.audience.EvlevioAudienceResult
import io.evlevio.server.EvlevioServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AudienceTest {
    // The audience host is https://cdp.demo.evlevio.io, which the test JVM's hosts file points at this machine.
    private val server = EvlevioServer(443).apply { start() }

    @After
    fun stopServer() = server.stop()

    /**
     * Holds either the EvlevioAudienceResult or the Throwable from whichever callback fires, so a
     * test waits for non-null and then casts or compares it; null means no answer yet.
     */
    private class Answer : EvlevioAudience.ResultCallback {
        var result: Any? = null
        override fun onSuccess(result: EvlevioAudienceResult) { this.result = result }
        override fun onError(error: Throwable) { result = error }
    }

    @Test
    fun audienceIsComputedFromTheUsersEvents() {
        initSdk(server, noAutomaticTracking)
        EvlevioSdk.trackCustomEvent(mapOf("n" to 1))
        EvlevioSdk.trackScreenView("Home")
        // The lookup must wait until both events are stored, or the server would count fewer; the
        // count of 2 holds only because noAutomaticTracking leaves these two as the user's only
        // events.
        awaitUntil { server.events.size == 2 }

        val answer = Answer()
        EvlevioSdk.audience.wbs("demo", mapOf("k" to "v"), 3, answer)
        awaitUntil { answer.result != null }
        val result = answer.result as EvlevioAudienceResult
        // The SDK looks the user up by its own userId under ps_evlevio_user_id, and the server
        // returns that pair among the returned attributes.
        assertEquals(EvlevioSdk.userId, result.returnedAttributes.getString("ps_evlevio_user_id"))
        assertEquals("v", result.returnedAttributes.getString("k"))
        assertEquals(2, result.data.getInt("event_count"))
        assertEquals(1, result.data.getJSONObject("event_types").getInt("screen_view"))
        assertEquals(false, result.data.getBoolean("in_segment"))
    }

    @Test
    fun unknownUserGetsTheServersError() {
        initSdk(server, noAutomaticTracking)
        EvlevioSdk.trackCustomEvent(mapOf("n" to 1))
        awaitUntil { server.events.size == 1 }
        // The new user id from resetIdentity has no events on the server, so the lookup for it
        // gets the 404 error. The expected error is built after the reset so that it carries the
        // new id.
        EvlevioSdk.resetIdentity()
        val expected = EvlevioAudienceError("No events for ps_evlevio_user_id=${EvlevioSdk.userId}", 404)

        val answer = Answer()
        EvlevioSdk.audience.wbs("demo", callback = answer)
        awaitUntil { answer.result != null }
        assertEquals(expected, answer.result)

        // This is the suspending form of wbs, with no callback. It runs on Dispatchers.Main, which
        // awaitUntil drives by idling the main looper. runCatching keeps the thrown error, so the
        // test checks that both forms report the same error.
        val suspended = CoroutineScope(Dispatchers.Main).async { runCatching { EvlevioSdk.audience.wbs("demo") } }
        awaitUntil { suspended.isCompleted }
        assertEquals(expected, suspended.getCompleted().exceptionOrNull())
    }

    @Test
    fun responseIsReadOffTheMainThread() {
        initSdk(server, noAutomaticTracking)
        val readers = mutableListOf<Thread>()
        // Wraps each network response body so that every thread that opens its source is recorded.
        val client = OkHttpClient.Builder().addNetworkInterceptor { chain ->
            val response = chain.proceed(chain.request())
            val body = response.body!!
            response.newBuilder().body(object : ResponseBody() {
                override fun contentType() = body.contentType()
                override fun contentLength() = body.contentLength()
                override fun source() = body.source().also { readers += Thread.currentThread() }
            }).build()
        }.build()

        val answer = Answer()
        // Builds the audience client directly, so that it uses this recording OkHttpClient
        // together with the SDK's own scope; impl is non-null after initSdk.
        EvlevioAudienceClient(client, EvlevioSdk.impl!!.scope).wbs("demo", callback = answer)
        awaitUntil { answer.result != null }
        // Without the non-empty check, a body that was never read would pass the main-thread check
        // with nothing recorded.
        assertTrue(readers.isNotEmpty() && Looper.getMainLooper().thread !in readers)
    }
}
