/*
 * Checks offline delivery: while the server is down, each failed send stores its event in the Room
 * database and the unique SyncWorker work is enqueued. After the server is back and the work's
 * constraints are met, the worker sends the stored events, leaves out expired ones and empties the
 * table.
 */
package io.evlevio.sdk

import androidx.room.Room
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.testing.WorkManagerTestInitHelper
import io.evlevio.sdk.internal.offline.EvlevioEventsDatabase
import io.evlevio.server.EvlevioServer
import kotlinx.coroutines.job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class OfflineSyncTest {
    private val server = EvlevioServer().apply { start() }

    @After
    fun stopServer() = server.stop()

    @Test
    fun eventsKeptWhileTheServerIsDownAreSentByTheWorkerUnlessExpired() {
        val app = initSdk(server, noAutomaticTracking)
        server.stop()
        for (name in listOf("a", "b", "old")) EvlevioSdk.trackCustomEvent(mapOf("name" to name))

        // Opens the SDK's database by its file name "evlevio_events" to inspect the stored rows.
        val dao = Room.databaseBuilder(app, EvlevioEventsDatabase::class.java, "evlevio_events").build().eventDao()
        awaitUntil { EvlevioSdk.impl!!.scope.coroutineContext.job.children.none() } // each send has failed and stored its event
        assertEquals(3, runBlocking { dao.loadAll() }.size)
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("io.evlevio.sdk.offline.workmanager.SyncWorker").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // Ages only the "old" event by 25 hours, so the worker should treat it as expired while
        // "a" and "b" stay seconds old.
        dao.database.openHelper.writableDatabase.execSQL("UPDATE DbEvent SET timestamp = timestamp - ? WHERE propertiesSerialized = 'name=old'", arrayOf(Duration.ofHours(25).toMillis()))

        server.start()
        // Meeting the constraints runs the worker, on the SynchronousExecutor that initSdk gave
        // WorkManager.
        WorkManagerTestInitHelper.getTestDriver(app)!!.setAllConstraintsMet(work.id)
        // An empty table means the expired row was removed as well, although it was never sent.
        awaitUntil { runBlocking { dao.loadAll() }.isEmpty() }
        assertEquals(listOf("a", "b"), server.events.map { it.property("name") }.sorted())
    }
}
