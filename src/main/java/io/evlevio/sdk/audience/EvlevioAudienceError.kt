/*
 * Carries an audience failure as a Throwable with a message and numeric code.
 */
package io.evlevio.sdk.audience

data class EvlevioAudienceError(override val message: String, val code: Int) : Throwable()
