package models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SimpleInfoCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(Parcel parcel) {
    int l = SafeParcelReader.r(parcel);
    int id = 0;
    String title = null;
    while (parcel.dataPosition() < l) {
      int i = parcel.readInt();
      switch ((char)i) {
        case '\u0002':
          id = SafeParcelReader.n(parcel, i);
          break;
        case '\u0003':
          title = SafeParcelReader.e(parcel, i);
          break;
        default:
          SafeParcelReader.q(parcel, i);
          break;
      }
    }
    SafeParcelReader.j(parcel, l);
    return new SafeParcelableValue(id, title);
  }

  @Override
  public Object[] newArray(int i) {
    return new SafeParcelableValue[i];
  }
}
