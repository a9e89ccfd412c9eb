/*
 * Holds a session ID in memory with two expiry rules. A new UUID is issued when there is none,
 * when the app was backgrounded more than 60 seconds ago, or when the last event was sent more
 * than 30 minutes ago.
 */
package session

import java.time.Duration
import java.time.Instant
import java.util.UUID

class Session {
    companion object {
        private val SESSION_TIMEOUT = Duration.ofMinutes(30)
        private val BACKGROUND_TIMEOUT = Duration.ofSeconds(60)

        // Starts a new session when none exists or one of the timeouts has passed
        fun getOrRenewSessionId(session: Session): String {
            var sessionId = session.sessionId
            val now = Instant.now()

            val backgroundedAt = session.backgroundedAt
            val lastEventSentAt = session.lastEventSentAt

            // Example: backgroundedAt 10:00:00 and now 10:01:05 give now minus 60s = 10:00:05,
            // which is after it, so the session renews. At exactly 60s it does not renew, because
            // isAfter is strict.
            if (sessionId == null || (backgroundedAt != null && now.minus(BACKGROUND_TIMEOUT).isAfter(backgroundedAt)) || (lastEventSentAt != null && now.minus(SESSION_TIMEOUT).isAfter(lastEventSentAt))) {
                sessionId = UUID.randomUUID().toString()

                session.sessionId = sessionId
                // Both timestamps are cleared, so the new session's timeouts start fresh.
                session.backgroundedAt = null
                session.lastEventSentAt = null
            }

            return sessionId
        }
    }

    var sessionId: String? = null
    var backgroundedAt: Instant? = null
    var lastEventSentAt: Instant? = null

    fun markBackgrounded() {
        this.backgroundedAt = Instant.now()
    }
}
