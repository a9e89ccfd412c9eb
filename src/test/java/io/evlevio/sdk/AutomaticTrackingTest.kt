/*
 * Tests automatic tracking: screen views for resumed activities and fragments, screen views for
 * NavController destinations through autoTrackScreenViews, app_foreground and app_background from
 * the process lifecycle, and how Session renews its id. Screen view names are compared as a set of
 * the server's screen_view events, so their order does not matter. Each test initialises the SDK
 * with only the tracking it needs, so other automatic events do not change the counts it waits
 * for.
 */
package io.evlevio.sdk

import android.app.Activity
import android.os.Looper
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.navigation.NavController
import androidx.navigation.NavDestination
import androidx.navigation.NavDestinationBuilder
import androidx.navigation.Navigator
import androidx.navigation.createGraph
import io.evlevio.sdk.track.autoTrackScreenViews
import io.evlevio.server.EvlevioServer
import kotlinx.coroutines.job
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import session.Session
import java.time.Duration
import java.time.Instant

@RunWith(RobolectricTestRunner::class)
class AutomaticTrackingTest {
    /**
     * Port 0 lets start pick a free port, which endpoint then reports to initSdk.
     */
    private val server = EvlevioServer().apply { start() }
    /**
     * Only screen views are on, so lifecycle events such as app_foreground cannot add to the two
     * events the first test waits for.
     */
    private val screenViews = AutomaticTrackingOptions(screenViewTracking = true, lifecycleEventsTracking = false, googleAdIdTracking = false)

    @After
    fun stopServer() = server.stop()

    private fun screenNames() = server.events.filter { it.type == "screen_view" }.map { it.property("name") }.toSet()

    @Test
    fun resumedActivitiesAndFragmentsAreScreenViews() {
        initSdk(server, screenViews)
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        // commitNow adds the fragment at once. A headless Fragment with no view is still expected
        // to count as a screen view, named after its class.
        activity.supportFragmentManager.beginTransaction().add(Fragment(), "headless").commitNow()

        awaitUntil { server.events.size == 2 }
        assertEquals(setOf("FragmentActivity", "Fragment"), screenNames())
    }

    @Test
    fun noScreenViewsWhenTheOptionIsOff() {
        initSdk(server, noAutomaticTracking)
        Robolectric.buildActivity(FragmentActivity::class.java).setup()
        EvlevioSdk.trackCustomEvent(mapOf("after" to "activity"))

        // The custom event is tracked after the activity is set up, so waiting for it gives any
        // screen view from that activity time to arrive before the list is checked.
        server.awaitEvent("custom")
        assertEquals(listOf("custom"), server.events.map { it.type })
    }

    @Test
    fun navControllerSendsTheRouteElseTheLabel() {
        val app = initSdk(server, noAutomaticTracking)
        // A minimal Navigator registered under "screen" lets the graph's destinations be built
        // without fragments or activities.
        val nav = NavController(app)
        val screens = object : Navigator<NavDestination>() {
            override fun createDestination() = NavDestination("screen")
        }
        nav.navigatorProvider.addNavigator("screen", screens)
        // Tracking is attached before the graph is set, because setting the graph navigates to the
        // start destination "home" and that first destination must be seen too.
        nav.autoTrackScreenViews()
        nav.graph = nav.createGraph(startDestination = "home") {
            // This destination has a route and no label, so its route "home" is the expected name.
            destination(NavDestinationBuilder(screens, "home"))
            // This destination is given by id 2 with no route, so its label "Detail" is the
            // expected name.
            destination(NavDestinationBuilder(screens, 2).apply { label = "Detail" })
        }
        nav.navigate(2)

        awaitUntil { server.events.size == 2 }
        assertEquals(setOf("home", "Detail"), screenNames())
    }

    @Test
    fun appForegroundAndBackgroundFollowTheProcessLifecycle() {
        // Lifecycle events are left at their default, which this test needs to be on.
        val app = initSdk(server, AutomaticTrackingOptions(screenViewTracking = false, googleAdIdTracking = false))
        // ProcessLifecycleOwner only follows activities once its initializer has run, as it would
        // at process start.
        startAppInitializers(app, "androidx.lifecycle.ProcessLifecycleInitializer")
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        server.awaitEvent("app_foreground")
        activity.pause().stop()
        // ProcessLifecycleOwner posts its stop with a delay, so the looper is advanced a second
        // before app_background can appear.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        server.awaitEvent("app_background")

        EvlevioSdk.setEnabled(false)
        activity.start()
        // Waits until the SDK scope has no child jobs, so any send started by the restart has
        // finished before the count is checked; the count must stay at one while disabled.
        awaitUntil { EvlevioSdk.impl!!.scope.coroutineContext.job.children.none() }
        assertEquals(1, server.events.count { it.type == "app_foreground" })
    }

    @Test
    fun sessionIsKeptUntilATimeoutPasses() {
        val session = Session()
        val id = Session.getOrRenewSessionId(session)
        // With 29 minutes since the last event and 59 seconds in the background, the id is kept,
        // so both limits lie above these values.
        session.lastEventSentAt = Instant.now().minus(Duration.ofMinutes(29))
        session.backgroundedAt = Instant.now().minusSeconds(59)
        assertEquals(id, Session.getOrRenewSessionId(session))

        // At 61 seconds in the background, with the last event still 29 minutes ago, the id is
        // renewed, so the background limit lies between 59 and 61 seconds.
        session.backgroundedAt = Instant.now().minusSeconds(61)
        val afterBackground = Session.getOrRenewSessionId(session)
        assertNotEquals(id, afterBackground)

        // The last event now lies 31 minutes back, past the 29 minutes that kept the id above.
        session.lastEventSentAt = Instant.now().minus(Duration.ofMinutes(31))
        assertNotEquals(afterBackground, Session.getOrRenewSessionId(session))
    }
}
