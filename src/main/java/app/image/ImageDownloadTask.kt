/*
 * Downloads an image on the calling thread and puts the decoded bitmap into a shared reference
 * holder that the caller reads afterwards.
 */
package app.image

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import io.evlevio.sdk.EvlevioSdk
import java.io.IOException
import java.net.URL
import kotlin.jvm.internal.Ref

class ImageDownloadTask(
    private val url: String,
    private val result: Ref.ObjectRef<Bitmap?>,
) : () -> Unit {
    override fun invoke() {
        try {
            val input = URL(url).openStream()
            result.element = BitmapFactory.decodeStream(input)
        } catch (e: IOException) {
            // On an I/O failure the holder keeps its previous value, and logging is skipped if no
            // SDK instance is set.
            EvlevioSdk.impl?.logger?.log("Failed to download image: $url", e)
        }
    }
}
