/*
 * Immutable holder for a project id and token, either of which may be null.
 */
package analytics

data class EventFirebaseInfo(
    val projectId: String?,
    val token: String?,
)
