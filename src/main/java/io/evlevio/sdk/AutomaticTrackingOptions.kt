package io.evlevio.sdk

/**
 * Configures which automatic event names would automatically be sent.
 *
 * @property screenViewTracking enable automatic screen view event tracking.
 * @property lifecycleEventsTracking enable automatic lifecycle event tracking.
 * @property googleAdIdTracking enable automatic Google Advertising Id tracking.
 */
data class AutomaticTrackingOptions @JvmOverloads constructor(
    val screenViewTracking: Boolean = true,
    val lifecycleEventsTracking: Boolean = true,
    val googleAdIdTracking: Boolean = true
)
