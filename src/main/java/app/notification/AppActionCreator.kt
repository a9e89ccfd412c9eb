package app.notification

import android.os.Parcel
import android.os.Parcelable

/**
 * Every parcel read yields the same AppAction object, since it carries no data.
 */
class AppActionCreator : Parcelable.Creator<AppAction> {
    override fun newArray(size: Int): Array<AppAction?> = arrayOfNulls(size)
    override fun createFromParcel(source: Parcel): AppAction? {
        // The action carries no data; only the marker int is consumed.
        source.readInt()
        return AppAction
    }
}
