/*
 * Notification action that carries a deep-link URL, and its parcel form is that single string.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable

public data class DeepLinkAction(
    val url: String,
) : ParcelItem {
    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<DeepLinkAction> =
            object : Parcelable.Creator<DeepLinkAction> {
                override fun newArray(size: Int): Array<DeepLinkAction?> = arrayOfNulls(size)
                // Reads the one string that writeToParcel wrote, and the !! throws if it is null.
                override fun createFromParcel(source: Parcel): DeepLinkAction? =
                    DeepLinkAction(source.readString()!!)
            }
    }

    /**
     * Replaces the data-class default text with a shorter label.
     */
    override fun toString(): String = "DeepLink(url=$url)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        out.writeString(url)
    }
}
