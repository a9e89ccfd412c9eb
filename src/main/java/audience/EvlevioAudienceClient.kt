/*
 * Implements the audience interface by sending one HTTP GET per call and reporting the outcome
 * through the supplied callback. wbs launches a coroutine on the injected scope and builds the URL
 * from the instance name, the SDK's user id, an optional segment and extra query pairs. It then
 * runs the blocking call on the IO dispatcher. handleResponse turns the body into a success result
 * or an error.
 */
package audience

import io.evlevio.sdk.EvlevioSdk
import io.evlevio.sdk.audience.EvlevioAudience
import io.evlevio.sdk.audience.EvlevioAudienceError
import io.evlevio.sdk.audience.EvlevioAudienceResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject

class EvlevioAudienceClient(
    private val okHttpClient: OkHttpClient,
    private val scope: CoroutineScope
) : EvlevioAudience {

    override fun wbs(
        instance: String,
        parameters: Map<String, String>,
        segment: Int?,
        callback: EvlevioAudience.ResultCallback
    ) {
        // The method returns at once. The callback runs later on the scope's own dispatcher,
        // because only the request itself moves to IO.
        scope.launch {
            val userId = EvlevioSdk.userId
            val url = "https://cdp.$instance.evlevio.io/wbs"
                .toHttpUrl()
                .newBuilder()
                .addQueryParameter("attribute", "ps_evlevio_user_id")
                .addQueryParameter("value", userId)
                .apply {
                    if (segment != null) addQueryParameter("segment", segment.toString())
                    // Caller pairs come after the fixed ones, so a repeated key such as
                    // "attribute" is added a second time rather than replacing the first.
                    for ((k, v) in parameters) addQueryParameter(k, v)
                }
                .build()

            try {
                val (response, body) = withContext(Dispatchers.IO) {
                    val request = Request.Builder()
                        .url(url)
                        .get()
                        .build()

                    // The body is read inside the IO block because string() performs blocking
                    // reads.
                    okHttpClient.newCall(request).execute().let { it to it.body?.string() }
                }

                // The HTTP status code is not checked, so a non-2xx reply that has a JSON body is
                // judged only by its status field.
                handleResponse(response, body, callback)
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }

    private fun handleResponse(response: Response, body: String?, callback: EvlevioAudience.ResultCallback) {
        if (body == null) {
            callback.onError(EvlevioAudienceError("Request failed with code ${response.code}", response.code))
        } else {
            try {
                val json = JSONObject(body)
                // A missing status gives an empty string and takes the error branch. getJSONObject
                // throws if either object is absent, and the catch reports that.
                if (json.optString("status") == "ok") {
                    val returnedAttributes = json.getJSONObject("returned_attributes")
                    val data = json.getJSONObject("data")
                    callback.onSuccess(EvlevioAudienceResult(returnedAttributes, data))
                } else {
                    val message = json.optString("message")
                    callback.onError(EvlevioAudienceError(message, response.code))
                }
            } catch (e: Exception) {
                callback.onError(e)
            }
        }
    }
}
