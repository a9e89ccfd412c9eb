package session

import java.time.Duration
import java.time.Instant
import java.util.UUID

class Session {
    companion object {
        private val SESSION_TIMEOUT = Duration.ofMinutes(30)
        private val ACTIVITY_TIMEOUT = Duration.ofSeconds(60)

        // Starts a new session when none exists or one of the timeouts has passed
        fun getOrRenewSessionId(session: Session): String {
            var sessionId = session.sessionId
            val now = Instant.now()

            val backgroundedAt = session.backgroundedAt
            val stoppedAt = session.stoppedAt

            if (sessionId == null || (backgroundedAt != null && now.minus(ACTIVITY_TIMEOUT).isAfter(backgroundedAt)) || (stoppedAt != null && now.minus(SESSION_TIMEOUT).isAfter(stoppedAt))) {
                sessionId = UUID.randomUUID().toString()

                session.sessionId = sessionId
                session.backgroundedAt = null
                session.stoppedAt = null
            }

            return sessionId
        }
    }

    var sessionId: String? = null
    var backgroundedAt: Instant? = null
    var stoppedAt: Instant? = null

    fun markBackgrounded() {
        this.backgroundedAt = Instant.now()
    }
}
