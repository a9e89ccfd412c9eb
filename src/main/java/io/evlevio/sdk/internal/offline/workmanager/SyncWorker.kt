/*
 * WorkManager job that runs EvlevioSdk.performSync. It reports success, or asks for a retry when
 * performSync throws.
 */
package io.evlevio.sdk.internal.offline.workmanager

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import io.evlevio.sdk.EvlevioSdk

class SyncWorker(context: Context, workerParams: WorkerParameters) : CoroutineWorker(context, workerParams) {
    companion object {
        @JvmField
        var runCount: Int = 0
    }

    override suspend fun doWork(): Result {
        return try {
            EvlevioSdk.performSync()
            Result.success()
        } catch (e: Exception) {
            // Any Exception leads to a retry, which WorkManager schedules by its backoff policy.
            Result.retry()
        }
    }

}
