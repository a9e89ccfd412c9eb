/*
 * App details serialized under snake_case keys; the app id, ad id and language may be null.
 */
package api

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AppInfo(
    @SerialName("app_id") val appId: String?,
    @SerialName("app_name") val appName: String,
    @SerialName("app_version") val appVersion: String,
    @SerialName("ad_id") val adId: String?,
    val language: String?,
)
