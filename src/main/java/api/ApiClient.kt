/*
 * Holds what each event request needs: the JSON settings, an event mapper, the HTTP client, and
 * the endpoint URL extended by the evlevio_mobile path segment.
 */
package api

import kotlinx.serialization.json.Json
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient

class ApiClient(
    endpoint: String,
    val okHttpClient: OkHttpClient,
) {
    val json: Json = Json(builderAction = JsonSettings.settings)
    val mapper: EventMapper = EventMapper()
    val baseUrl: HttpUrl = endpoint.toHttpUrl()
        .newBuilder()
        .addPathSegment("evlevio_mobile")
        .build()
}
