/*
 * Rebuilds a Pair from a parcel. It reads headers up to the position returned by
 * SafeParcelReader.r and keeps the strings for ids 1 and 2.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class PairCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel p) {
        int end = SafeParcelReader.r(p);
        String value = null, entries = null;

        while (p.dataPosition() < end) {
            int header = p.readInt();
            // The char cast keeps the header's low 16 bits as the field id. A repeated id
            // overwrites the earlier value, and an absent id leaves its string null.
            switch ((char) header) {
                case 1:
                    value = SafeParcelReader.e(p, header);
                    break;
                case 2:
                    entries = SafeParcelReader.e(p, header);
                    break;
                default:
                    SafeParcelReader.q(p, header);
            }
        }
        SafeParcelReader.j(p, end);


        return new Pair(value, entries);
    }

    @Override
    public final Object[] newArray(int size) {
        return new Pair[size];
    }
}
