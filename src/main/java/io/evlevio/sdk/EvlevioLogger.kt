package io.evlevio.sdk

/**
 * Sink for SDK messages. EvlevioSdk.performSync writes a line here before each sync.
 */
interface EvlevioLogger {
    /**
     * Logs an event or error with the provided message and optional throwable.
     *
     * @param message The log message.
     * @param exception An optional throwable to log (default is null).
     */
    fun log(message: String, exception: Throwable? = null)
}
