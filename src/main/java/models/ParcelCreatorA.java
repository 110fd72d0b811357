/*
 * Rebuilds a DoublePair from a Parcel by reading tagged fields until the parcel position reaches
 * the bound returned by SafeParcelReader.r. Fields 1 and 2 supply the two doubles, and each stays
 * 0.0 when it is absent.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class ParcelCreatorA implements Parcelable.Creator {
    @Override // android.os.Parcelable.Creator
    public final Object createFromParcel(Parcel parcel) {
        int r10 = SafeParcelReader.r(parcel);
        double d10 = 0.0d;
        double d11 = 0.0d;
        while (parcel.dataPosition() < r10) {
            int readInt = parcel.readInt();
            // Casting to char keeps the low 16 bits as the field id, so a header int of 0x00080001
            // selects case 1. Any other id goes to SafeParcelReader.q and the loop continues.
            switch ((char) readInt) {
                case 1:
                    d10 = SafeParcelReader.l(parcel, readInt);
                    break;
                case 2:
                    d11 = SafeParcelReader.l(parcel, readInt);
                    break;
                default:
                    SafeParcelReader.q(parcel, readInt);
                    break;
            }
        }
        SafeParcelReader.j(parcel, r10);
        return new DoublePair(d10, d11);
    }

    @Override // android.os.Parcelable.Creator
    public final Object[] newArray(int i10) {
        return new DoublePair[i10];
    }
}
