/*
 * Immutable pair of a device's manufacturer and model, both non-null strings.
 */
package analytics

data class EventDeviceInfo(
    val manufacturer: String,
    val model: String,
)
