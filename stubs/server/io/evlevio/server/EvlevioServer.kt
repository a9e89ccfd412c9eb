// Stand-in for the Evlevio server, run on this machine's loopback over HTTPS with the key the build makes
// (the JVM's trust store). It keeps the events the SDK posts to /evlevio_mobile and answers the audience
// lookup /wbs from them.
package io.evlevio.server

import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import kotlinx.serialization.json.put
import kotlinx.serialization.json.putJsonObject
import okhttp3.HttpUrl
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import java.io.FileInputStream
import java.net.InetAddress
import java.security.KeyStore
import javax.net.ssl.KeyManagerFactory
import javax.net.ssl.SSLContext

class EvlevioServer(private var port: Int = 0) : Dispatcher() {
    private val received = mutableListOf<JsonObject>()
    private var server = MockWebServer()

    val events: List<JsonObject>
        get() = synchronized(received) { received.toList() }

    val endpoint: String
        get() = "https://localhost:$port/"

    fun start() {
        val password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray()
        val keyStore = KeyStore.getInstance("PKCS12")
        FileInputStream(System.getProperty("javax.net.ssl.trustStore")).use { keyStore.load(it, password) }
        val keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm())
        keyManagers.init(keyStore, password)
        val tls = SSLContext.getInstance("TLS")
        tls.init(keyManagers.keyManagers, null, null)
        server = MockWebServer()
        server.dispatcher = this
        server.useHttps(tls.socketFactory, false)
        server.start(InetAddress.getByName("localhost"), port)
        port = server.port // a restart listens where the SDK already sends
    }

    fun stop() = server.shutdown()

    override fun dispatch(request: RecordedRequest): MockResponse {
        val url = request.requestUrl!!
        return when (url.encodedPath) {
            "/evlevio_mobile" -> receive(request)
            "/wbs" -> audience(url)
            else -> MockResponse().setResponseCode(404)
        }
    }

    private fun receive(request: RecordedRequest): MockResponse {
        val event = try {
            Json.parseToJsonElement(request.body.readUtf8()).jsonObject
        } catch (e: IllegalArgumentException) {
            return MockResponse().setResponseCode(400)
        }
        synchronized(received) { received += event }
        return MockResponse().setResponseCode(200)
    }

    // The user's data is what the server has received from them; a segment n holds the users with n events or more.
    private fun audience(url: HttpUrl): MockResponse {
        val attribute = url.queryParameter("attribute")
        val value = url.queryParameter("value")
        val userEvents = events.filter { attribute == "ps_evlevio_user_id" && it["user_id"]?.jsonPrimitive?.content == value }
        if (userEvents.isEmpty()) {
            return reply(404, buildJsonObject {
                put("status", "not_found")
                put("message", "No events for $attribute=$value")
            })
        }
        val segment = url.queryParameter("segment")?.toInt()
        return reply(200, buildJsonObject {
            put("status", "ok")
            putJsonObject("returned_attributes") {
                for (name in url.queryParameterNames - setOf("attribute", "value", "segment")) {
                    put(name, url.queryParameter(name))
                }
                put(attribute!!, value)
            }
            putJsonObject("data") {
                put("event_count", userEvents.size)
                putJsonObject("event_types") {
                    userEvents.groupingBy { it["event_type"]!!.jsonPrimitive.content }.eachCount()
                        .forEach { (type, count) -> put(type, count) }
                }
                if (segment != null) put("in_segment", userEvents.size >= segment)
            }
        })
    }

    private fun reply(code: Int, body: JsonObject) =
        MockResponse().setResponseCode(code).setHeader("Content-Type", "application/json").setBody(body.toString())
}
