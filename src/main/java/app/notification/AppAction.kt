/*
 * Singleton parcel item shown as App; writing it stores only the integer 1, and Android reads it
 * through CREATOR.
 */
package app.notification

import android.os.Parcel

public object AppAction : ParcelItem {
    @JvmField
    public val CREATOR: AppActionCreator = AppActionCreator()

    override fun toString(): String = "App"

    override fun describeContents(): Int = 0

    override fun writeToParcel(
        out: Parcel,
        flags: Int
    ) {
        out.writeInt(1)
    }
}
