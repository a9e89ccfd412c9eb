package app.sdk

import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdIdFetcher(private val sdk: EvlevioSdkImpl) {
    /**
     * Gets the Google Ad ID and keeps it on the SDK.
     */
    fun fetch() {
        try {
            // This lookup blocks, so it is called from an IO coroutine. Any failure is logged and
            // googleAdId keeps its earlier value.
            val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(sdk.getContext())
            sdk.googleAdId = adInfo.id
        } catch (e: Exception) {
            sdk.logger.log("Failed to get Google Ad ID", e)
        }
    }
}
