package io.evlevio.sdk.audience

import org.json.JSONObject

/**
 * JSONObject does not override equals, so two results are equal only when they hold the same
 * objects.
 */
data class EvlevioAudienceResult(
        /**
         * Attributes returned by the audience response.
         */
        val returnedAttributes: JSONObject,

        /**
         * Associated data returned by the audience response.
         */
        val data: JSONObject
)
