/*
 * Immutable holder for app identity fields; id, language and adId may be null.
 */
package analytics

data class EventAppInfo(
    val id: String?,
    val name: String,
    val version: String,
    val language: String?,
    val adId: String?,
)
