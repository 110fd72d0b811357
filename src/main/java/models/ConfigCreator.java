/*
 * Rebuilds a ConfigInfo from a Parcel written in the field-id format read by SafeParcelReader.
 * Each field header is read in a loop until the parcel position reaches the bound from
 * SafeParcelReader.r. A switch on the field id decides which local variable is filled. After the
 * loop SafeParcelReader.j is called, and all seven locals go to the ConfigInfo constructor.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ConfigCreator implements Parcelable.Creator {
  @Override
  public Object createFromParcel(Parcel parcel) {
    int l = SafeParcelReader.r(parcel);
    ConfigHeader header = null;
    String configName = null;
    String appId = null;
    ConfigItem[] configItems = null;
    ConfigGroup[] configGroups = null;
    String[] folders = null;
    ConfigEntry[] entryInfoArray = null;
    while (parcel.dataPosition() < l) {
      int fieldId = parcel.readInt();
      // Casting to char keeps the low 16 bits of the header int as the field id, so 0x00100004
      // selects case 4.
      switch ((char)fieldId) {
        case 1:
          header = (ConfigHeader) SafeParcelReader.d(parcel, fieldId, ConfigHeader.CREATOR);
          break;
        case 2:
          configName = SafeParcelReader.e(parcel, fieldId);
          break;
        case 3:
          appId = SafeParcelReader.e(parcel, fieldId);
          break;
        case 4:
          configItems = (ConfigItem[]) SafeParcelReader.h(parcel, fieldId, ConfigItem.CREATOR);
          break;
        case 5:
          configGroups = (ConfigGroup[]) SafeParcelReader.h(parcel, fieldId, ConfigGroup.CREATOR);
          break;
        case 6:
          folders = SafeParcelReader.f(parcel, fieldId);
          break;
        case 7:
          entryInfoArray = (ConfigEntry[]) SafeParcelReader.h(parcel, fieldId, ConfigEntry.CREATOR);
          break;
        // Ids other than 1 to 7 take this branch and set no variable.
        default:
            SafeParcelReader.q(parcel, fieldId);
        }
    }
    SafeParcelReader.j(parcel, l);
    // Fields that never appear stay null, and if an id appears twice the later value overwrites
    // the earlier one.
    return new ConfigInfo(header, configName, appId, configItems, configGroups, folders, entryInfoArray);
  }

  @Override
  public Object[] newArray(int i) {
    return new ConfigInfo[i];
  }
}
