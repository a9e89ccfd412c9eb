/*
 * Shared test setup for the SDK tests. initSdk gives the SDK a synchronous test WorkManager and a
 * fresh init pointed at an EvlevioServer. startAppInitializers plays the part of androidx.startup
 * at process start. awaitUntil polls a condition while driving the main looper. awaitEvent and the
 * JSON accessors read the server's received events.
 */
package io.evlevio.sdk

import android.app.Application
import android.content.pm.ProviderInfo
import android.os.Bundle
import android.os.Looper
import androidx.startup.InitializationProvider
import androidx.work.testing.SynchronousExecutor
import androidx.work.testing.WorkManagerTestInitHelper
import io.evlevio.sdk.fcm.PushNotificationsConfiguration
import io.evlevio.server.EvlevioServer
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

// The host app's part in the tests: WorkManager as its merged manifest would start it, and a fresh SDK.
fun initSdk(
    server: EvlevioServer,
    options: AutomaticTrackingOptions = AutomaticTrackingOptions(),
    push: PushNotificationsConfiguration = PushNotificationsConfiguration(),
): Application {
    val app = RuntimeEnvironment.getApplication()
    // WorkManager is set up before init because the SDK enqueues work (OfflineSyncTest finds
    // SyncWorker queued). SynchronousExecutor runs that work on the calling thread.
    WorkManagerTestInitHelper.initializeTestWorkManager(
        app, androidx.work.Configuration.Builder().setExecutor(SynchronousExecutor()).build())
    // Clearing impl lets init run again, where a second init would throw; preferences and the
    // database are not touched, so repeated calls act as restarts.
    EvlevioSdk.impl = null
    EvlevioSdk.init(app, Configuration(server.endpoint, "demo-app", pushNotifications = push, automaticTrackingOptions = options))
    return app
}

// What an app's merged manifest does when its process starts: androidx.startup's provider runs these initializers.
fun startAppInitializers(app: Application, vararg initializers: String) {
    // Registers InitializationProvider with one metadata entry per initializer class, each with
    // the value "androidx.startup", which is how that provider finds what to run.
    shadowOf(app.packageManager).addOrUpdateProvider(ProviderInfo().apply {
        name = InitializationProvider::class.java.name
        packageName = app.packageName
        authority = "${app.packageName}.androidx-startup"
        metaData = Bundle().apply { for (initializer in initializers) putString(initializer, "androidx.startup") }
    })
    // Creating the provider runs its onCreate, which runs the listed initializers.
    Robolectric.setupContentProvider(InitializationProvider::class.java)
}

// Runs the main looper until the condition holds: the SDK sends from Dispatchers.Main.
fun awaitUntil(condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + 10_000
    while (!condition()) {
        // After 10 seconds the wait fails with "timed out" instead of hanging the test.
        check(System.currentTimeMillis() < deadline) { "timed out" }
        shadowOf(Looper.getMainLooper()).idle()
        // The sleep gives background threads, such as network calls, time to progress between
        // looper runs.
        Thread.sleep(10)
    }
}

fun EvlevioServer.awaitEvent(type: String): JsonObject {
    awaitUntil { events.any { it.type == type } }
    // single throws if that type arrived more than once, so awaitEvent also checks that the event
    // was sent only once.
    return events.single { it.type == type }
}

val JsonObject.type: String get() = this["event_type"]!!.jsonPrimitive.content

fun JsonObject.property(name: String) = this["properties"]!!.jsonObject[name]!!.jsonPrimitive.content

/**
 * Turns all three automatic options off, so only events a test tracks itself reach the server.
 */
val noAutomaticTracking = AutomaticTrackingOptions(false, false, false)
