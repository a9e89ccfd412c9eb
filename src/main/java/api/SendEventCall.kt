/*
 * Maps one AnalyticsEvent, encodes it with the client's Json, and POSTs it as application/json to
 * the base URL.
 */
package api

import analytics.AnalyticsEvent
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response

class SendEventCall(
    private val client: ApiClient,
    private val event: AnalyticsEvent
) {

    suspend fun send(): Response {
        val request = Request.Builder()
            .url(client.baseUrl)
            .post(
                client.json.encodeToString(
                    ApiEvent.serializer(),
                    client.mapper.toApiEvent(event)
                ).toRequestBody("application/json".toMediaType())
            )
            .build()

        // The caller owns the returned Response and must close it. HTTP error statuses come back
        // as responses, while network failures throw IOException.
        return client.okHttpClient.newCall(request).execute()
    }
}
