/*
 * Immutable pair of an OS type and version string, both non-null.
 */
package analytics

data class EventOsInfo(
    val type: String,
    val version: String,
)
