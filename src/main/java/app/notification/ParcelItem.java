package app.notification;

import android.os.Parcelable;

public interface ParcelItem extends Parcelable {}
