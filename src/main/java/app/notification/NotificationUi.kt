/*
 * Title, body and optional image URL of a notification, parcelled as three strings in that order.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable

public data class NotificationUi(
    val title: String,
    val body: String,
    val imageUrl: String?,
) : Parcelable {
    public override fun writeToParcel(
        out: Parcel,
        flags: Int,
    ) {
        out.writeString(title)
        out.writeString(body)
        // imageUrl may be null: writeString accepts it, and readString gives it back as null.
        out.writeString(imageUrl)
    }

    override fun describeContents(): Int = 0

    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<NotificationUi> =
            object : Parcelable.Creator<NotificationUi> {
                override fun newArray(size: Int): Array<NotificationUi?> = arrayOfNulls(size)

                // Reads the fields in write order, and the !! on title and body throws if either
                // is null.
                override fun createFromParcel(parcel: Parcel): NotificationUi? =
                    NotificationUi(
                        parcel.readString()!!,
                        parcel.readString()!!,
                        parcel.readString(),
                    )
            }
    }
}
