/*
 * Sealed Parcelable type whose implementations must share this module and package.
 */
package app.notification

import android.os.Parcelable

sealed interface ParcelItem : Parcelable
