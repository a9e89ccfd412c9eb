/*
 * Immutable pair of a user id and session id, both non-null strings.
 */
package analytics

data class EventUserInfo(
    val userId: String,
    val sessionId: String,
)
