/*
 * Rebuilds an ExtendedInfo from a Parcel holding up to fourteen string fields. Headers are read
 * until the position reaches the bound from SafeParcelReader.r. A switch on the low 16 bits of
 * each header picks which string to fill through SafeParcelReader.e. Unknown ids go to
 * SafeParcelReader.q. The loop ends with SafeParcelReader.j, and the constructor then receives the
 * strings in field-id order.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ExtendedInfoCreator  implements Parcelable.Creator {
  public Object createFromParcel(Parcel parcel) {
    String documentId = null;
    String thumb = null;
    String mediaItemId = null;
    String notes = null;
    String documentSublist1 = null;
    String documentSublist2 = null;
    String documentSublist3 = null;
    String lessonId = null;
    String sections = null;
    String chapterId = null;
    String documentSublist4 = null;
    String packageId = null;
    String attributes = null;
    String path = null;
    // The bound is read only after all locals are set to null, so any field that never appears is
    // passed on as null.
    int l = SafeParcelReader.r(parcel);
    while (parcel.dataPosition() < l) {
      int fieldId = parcel.readInt();
      // The char cast keeps the low 16 bits of the header as the field id. A later duplicate of an
      // id overwrites the earlier string.
      switch ((char)fieldId) {
        case 1:
          documentId = SafeParcelReader.e(parcel, fieldId);
          break;
        case 2:
          thumb = SafeParcelReader.e(parcel, fieldId);
          break;
        case 3:
          mediaItemId = SafeParcelReader.e(parcel, fieldId);
          break;
        case 4:
          notes = SafeParcelReader.e(parcel, fieldId);
          break;
        case 5:
          documentSublist1 = SafeParcelReader.e(parcel, fieldId);
          break;
        case 6:
          documentSublist2 = SafeParcelReader.e(parcel, fieldId);
          break;
        case 7:
          documentSublist3 = SafeParcelReader.e(parcel, fieldId);
          break;
        // Char escapes stand for numeric ids: '\b' is 8, '\t' 9, '\n' 10, '\f' 12 and '\r' 13.
        // Together with the numeric cases they cover ids 1 to 14 with none skipped.
        case '\b':
          lessonId = SafeParcelReader.e(parcel, fieldId);
          break;
        case '\t':
          sections = SafeParcelReader.e(parcel, fieldId);
          break;
        case '\n':
          chapterId = SafeParcelReader.e(parcel, fieldId);
          break;
        case 11:
          documentSublist4 = SafeParcelReader.e(parcel, fieldId);
          break;
        case '\f':
          packageId = SafeParcelReader.e(parcel, fieldId);
          break;
        case '\r':
          attributes = SafeParcelReader.e(parcel, fieldId);
          break;
        case 14:
          path = SafeParcelReader.e(parcel, fieldId);
          break;
        default:
          SafeParcelReader.q(parcel, fieldId);
          break;
      }
    }
    SafeParcelReader.j(parcel, l);
    // The argument order matches the field ids 1 to 14, so reordering either the cases or this
    // call changes which string lands in which constructor slot.
    return new ExtendedInfo(documentId, thumb, mediaItemId, notes, documentSublist1, documentSublist2, documentSublist3, lessonId, sections, chapterId, documentSublist4, packageId, attributes, path);
  }

  public Object[] newArray(int i) {
    return new ExtendedInfo[i];
  }
}
