/*
 * Activity that records one custom event with button and screen properties each time it is
 * created.
 */
package io.evlevio.example

import android.app.Activity
import android.os.Bundle
import io.evlevio.sdk.EvlevioSdk

class MainActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EvlevioSdk.trackCustomEvent(mapOf("button" to "start", "screen" to "main"))
    }
}
