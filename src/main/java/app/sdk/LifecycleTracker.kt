/*
 * Sends foreground and background events as the whole process starts and stops, and tells the
 * session manager when backgrounding began or ended.
 */
package app.sdk

import analytics.EventType
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

class LifecycleTracker(private val sdk: EvlevioSdkImpl): DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        sdk.sendEvent(EventType.APP_FOREGROUND, emptyMap())
        sdk.sessionManager.backgroundedAt = null
    }

    override fun onStop(owner: LifecycleOwner) {
        sdk.sendEvent(EventType.APP_BACKGROUND, emptyMap())
        sdk.sessionManager.markBackgrounded()
    }
}
