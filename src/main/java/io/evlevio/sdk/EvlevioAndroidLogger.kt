/*
 * Writes SDK log messages and optional exceptions to Android's debug log.
 */
package io.evlevio.sdk

import android.util.Log

/**
 * Default logger of EvlevioSDK.
 */
class EvlevioAndroidLogger: EvlevioLogger {
    override fun log(message: String, exception: Throwable?) {
        Log.d("EvlevioSDK", message, exception)
    }
}
