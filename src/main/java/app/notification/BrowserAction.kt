/*
 * Notification action that carries a URL, and its parcel form is that single string.
 */
package app.notification

import android.os.Parcel
import android.os.Parcelable

public data class BrowserAction(
    val url: String,
) : ParcelItem {
    public companion object {
        @JvmField
        public val CREATOR: Parcelable.Creator<BrowserAction> =
            object : Parcelable.Creator<BrowserAction> {
                override fun newArray(size: Int): Array<BrowserAction?> = arrayOfNulls(size)
                // Reads the one string that writeToParcel wrote, and the !! throws if it is null.
                override fun createFromParcel(source: Parcel): BrowserAction? =
                    BrowserAction(source.readString()!!)
            }
    }

    /**
     * Replaces the data-class default text with a shorter label.
     */
    override fun toString(): String = "Browser(url=$url)"

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        out.writeString(url)
    }
}
