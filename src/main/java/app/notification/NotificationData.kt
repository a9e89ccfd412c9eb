/*
 * Holds a received notification, converts it to a flat key-value map, and writes and reads it as a
 * Parcel. writeToParcel and createFromParcel must keep the same field order: id, googleMessageId,
 * action, the UI fields, then the payload count followed by its key-value pairs.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.json.Json

public data class NotificationData(
    val id: String,
    val googleMessageId: String,
    val action: ParcelItem,
    val ui: NotificationUi,
    val payload: Map<String, String>,
) : Parcelable {
    public fun toMap(): Map<String, Any> {
        // The action kind becomes a short label. Only deep-link and browser actions give a URL,
        // and other actions give an empty string.
        val actionString = when (action) {
            is AppAction -> "app"
            is DeepLinkAction -> "deeplink"
            is BrowserAction -> "browser"
        }
        val url = when (val act = action) {
            is DeepLinkAction -> act.url
            is BrowserAction -> act.url
            else -> ""
        }

        // Each payload value is parsed as JSON when it can be, so "42" becomes a JSON number.
        // Values that fail to parse stay as plain strings.
        val rawMap = payload.mapValues {
            try {
                Json.parseToJsonElement(it.value)
            } catch (e: Exception) {
                it.value // fallback
            }
        }

        // Payload entries are added last, so a payload key such as title replaces the fixed value.
        // googleMessageId is left out of the map.
        return mapOf(
            "message_id" to id,
            "title" to ui.title,
            "body" to ui.body,
            "action" to actionString,
            "url" to url,
            "image" to (ui.imageUrl ?: ""),
        ) + rawMap
    }

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<NotificationData> =
            object : Parcelable.Creator<NotificationData> {
                override fun newArray(size: Int): Array<NotificationData?> = arrayOfNulls(size)

                override fun createFromParcel(source: Parcel): NotificationData? {
                    val id = source.readString()!!
                    val googleId = source.readString()!!
                    val action = source.readParcelable<ParcelItem>(
                        NotificationData::class.java.classLoader,
                    )
                    // The UI was written inline without a class header, so it is read with its
                    // creator directly rather than with readParcelable.
                    val ui = NotificationUi.CREATOR.createFromParcel(source)

                    val payloadSize = source.readInt()
                    val payload = LinkedHashMap<String, String>(payloadSize)
                    for (i in 0 until payloadSize) {
                        payload[source.readString()!!] = source.readString()!!
                    }

                    return NotificationData(id, googleId, action!!, ui, payload)
                }
            }
    }

    public override fun describeContents(): Int = 0

    public override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        out.writeString(id)
        out.writeString(googleMessageId)
        out.writeParcelable(action, flags)
        ui.writeToParcel(out, flags)
        out.writeInt(payload.size)
        payload.forEach {
            out.writeString(it.key)
            out.writeString(it.value)
        }
    }
}
