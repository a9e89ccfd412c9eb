/*
 * Queues analytics events in a local Room database and uploads them later. processEvent stores a
 * mapped row and schedules a unique network-constrained SyncWorker job. sync and
 * deleteExpiredAndSend drop rows older than 24 hours, then send each remaining row in load order
 * and delete it after its send returns.
 */
package sync

import android.content.Context

import androidx.room.Room
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager

import analytics.AnalyticsEvent

import api.ApiClient
import api.SendEventCall

import app.analytics.DbEventMapper

import io.evlevio.sdk.EvlevioLogger
import io.evlevio.sdk.internal.offline.EvlevioEventsDatabase
import io.evlevio.sdk.internal.offline.workmanager.SyncWorker

import java.time.Duration
import java.time.Instant
import java.util.concurrent.TimeUnit

internal class EventProcessor(
    private val context: Context,
    private val api: ApiClient,
    private val logger: EvlevioLogger,
) {
    companion object {
        private val retention: Duration = Duration.ofHours(24)

        suspend fun sync(processor: EventProcessor) = processor.deleteExpiredAndSend(Instant.now())
    }

    /**
     * Each processor instance builds its own handle on the evlevio_events database file.
     */
    private val database: EvlevioEventsDatabase = Room
        .databaseBuilder(context, EvlevioEventsDatabase::class.java, "evlevio_events").build()

    private val mapper = DbEventMapper

    // Drops events older than the retention period, then sends the rest.
    suspend fun deleteExpiredAndSend(now: Instant) {
        database.eventDao().deleteOlderThan(now.minus(retention).toEpochMilli())
        sendStoredEvents()
    }

    suspend fun processEvent(event: AnalyticsEvent) {
        database.eventDao().insert(mapper.toDbEvent(event))
        logger.log("Planning sync on connection")
        // REPLACE cancels any still-pending sync job and enqueues a fresh one, so a burst of
        // events leaves one job; retries back off exponentially from 5 seconds.
        WorkManager.getInstance(context).enqueueUniqueWork(
            "io.evlevio.sdk.offline.workmanager.SyncWorker",
            ExistingWorkPolicy.REPLACE,
            OneTimeWorkRequest.Builder(SyncWorker::class.java)
                .setConstraints(
                    Constraints.Builder()
                        .setRequiredNetworkType(NetworkType.CONNECTED)
                        .build()
                )
                .setBackoffCriteria(BackoffPolicy.EXPONENTIAL, 5, TimeUnit.SECONDS)
                .build()
        )
    }

    suspend fun sendStoredEvents() {
        val dbEvents = database.eventDao().loadAll()
        dbEvents.forEach { dbEvent ->
            val analyticsEvent = mapper.toAnalyticsEvent(dbEvent)
            SendEventCall(api, analyticsEvent).send()
            // If send throws, the loop stops before this delete, so that row and later ones stay
            // stored for the next sync.
            database.eventDao().deleteById(dbEvent.id)
        }
    }
}
