/*
 * Parcel helper that writes an optional IInterface as its binder, or as null when there is no
 * interface.
 */
package models;

import android.os.IInterface;
import android.os.Parcel;

/**
 * Provides utility functions for working with Parcel data.
 *
 */
public final class ParcelUtils {

  static {
    ParcelUtils.class.getClassLoader();
  }

  public static void writeNullableInterface(Parcel out, IInterface iface) {
    // A null interface writes a null binder instead of calling asBinder, so callers may pass null.
    out.writeStrongBinder((iface == null ? null : iface.asBinder()));
  }
}
