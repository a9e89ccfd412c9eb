/*
 * Defines an audience request that delivers its result through a callback, plus a suspending form
 * built on it. The suspending wbs passes the same instance, parameters and segment to the callback
 * form and suspends the caller until one of the two callback methods fires.
 */
package io.evlevio.sdk.audience

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

import kotlinx.coroutines.suspendCancellableCoroutine

interface EvlevioAudience {
    interface ResultCallback {
        fun onSuccess(result: EvlevioAudienceResult)
        fun onError(error: Throwable)
    }

    fun wbs(
        instance: String,
        parameters: Map<String, String> = emptyMap(),
        segment: Int? = null,
        callback: ResultCallback,
    )

    suspend fun wbs(
        instance: String,
        parameters: Map<String, String> = emptyMap(),
        segment: Int? = null,
    ): EvlevioAudienceResult {
        // Implementors only supply the callback form; onSuccess resumes with the result, while
        // onError makes this call throw that error.
        return suspendCancellableCoroutine { continuation ->
            wbs(instance, parameters, segment, object : ResultCallback {
                override fun onSuccess(result: EvlevioAudienceResult) {
                    continuation.resume(result)
                }

                override fun onError(error: Throwable) {
                    continuation.resumeWithException(error)
                }
            })
        }
    }
}
