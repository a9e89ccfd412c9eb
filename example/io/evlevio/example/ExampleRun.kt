package io.evlevio.example

import io.evlevio.sdk.awaitUntil
import io.evlevio.sdk.startAppInitializers
import io.evlevio.sdk.type
import io.evlevio.server.EvlevioServer
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import org.robolectric.annotation.ConscryptMode

// Runs the example app under Robolectric against the Evlevio server stand-in and prints what the server received.
@RunWith(RobolectricTestRunner::class)
@Config(manifest = "io/evlevio/example/AndroidManifest.xml")
// The stand-in starts before the app, on the JVM's own TLS: Robolectric's Conscrypt must not replace it midway.
@ConscryptMode(ConscryptMode.Mode.OFF)
class ExampleRun {
    companion object {
        private val server = EvlevioServer(443)

        @JvmStatic
        @BeforeClass
        fun startServer() = server.start()
    }

    @Test
    fun run() {
        val app = RuntimeEnvironment.getApplication()
        startAppInitializers(app, "androidx.lifecycle.ProcessLifecycleInitializer", "androidx.work.WorkManagerInitializer")
        Robolectric.buildActivity(MainActivity::class.java).setup()
        awaitUntil { server.events.size == 4 } // app_installed, app_foreground, the activity's screen_view and custom event
        server.stop()

        println("The Evlevio server stand-in received:")
        for (event in server.events) {
            println("  ${event.type} ${event["properties"]} user_id=${event["user_id"]} session_id=${event["session_id"]}")
        }
    }
}
