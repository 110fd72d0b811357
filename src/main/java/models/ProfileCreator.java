/*
 * Rebuilds a ProfileInfo from a Parcel by reading field headers until the position reaches the
 * bound from SafeParcelReader.r. Each of ids 2 to 8 fills one string, which reads the value with
 * SafeParcelReader.e. After the loop comes SafeParcelReader.j, and then the constructor call.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ProfileCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(Parcel parcel) {
    int l = SafeParcelReader.r(parcel);
    String name = null;
    String icon = null;
    String bio = null;
    String company = null;
    String phone = null;
    String website = null;
    String address = null;
    while (parcel.dataPosition() < l) {
      int fieldId = parcel.readInt();
      // The char cast keeps only the low 16 bits of the header as the field id. There is no case
      // 1, so id 1 goes to the default branch.
      switch ((char)fieldId) {
        case 2:
          name = SafeParcelReader.e(parcel, fieldId);
          break;
        case 3:
          icon = SafeParcelReader.e(parcel, fieldId);
          break;
        case 4:
          bio = SafeParcelReader.e(parcel, fieldId);
          break;
        case 5:
          company = SafeParcelReader.e(parcel, fieldId);
          break;
        case 6:
          phone = SafeParcelReader.e(parcel, fieldId);
          break;
        case 7:
          website = SafeParcelReader.e(parcel, fieldId);
          break;
        case 8:
          address = SafeParcelReader.e(parcel, fieldId);
          break;
        default:
            SafeParcelReader.q(parcel, fieldId);
        }
    }
    SafeParcelReader.j(parcel, l);
    // Strings whose ids never appear are passed as null.
    return new ProfileInfo(name, icon, bio, company, phone, website, address);
  }

  @Override
  public Object[] newArray(int i) {
    return new ProfileInfo[i];
  }
}
