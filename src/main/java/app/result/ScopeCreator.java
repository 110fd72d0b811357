/*
 * Rebuilds a Scope from a parcel written in the safe-parcel format: it reads field headers until
 * the object's end, keeps the version code and scope string, and skips anything else.
 */
package app.result;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

/**
 * Creates {@link Scope} instances from a parcel.
 */
public final class ScopeCreator implements Parcelable.Creator {


    @Override
    public final Object createFromParcel(Parcel parcel) {
        String scope = null;
        int versionCode = 0;
        // The returned value is used as the end position of this object, and the loop reads fields
        // until the parcel reaches it.
        int boilerplateStart = SafeParcelReader.validateObjectHeader(parcel);
        while (parcel.dataPosition() < boilerplateStart) {
            int current = parcel.readInt();
            // Casting to char keeps the low 16 bits of the header, which hold the field id; the
            // full header is still passed to the readers so they can find the field's size.
            char element = (char) current; // SafeParcelReader.getFieldId(current)
            switch (element) {
                case 1:
                    versionCode = SafeParcelReader.readInt(parcel, current);
                    break;
                case 2:
                    scope = SafeParcelReader.createString(parcel, current);
                    break;
                // Unknown ids are skipped by their stated size, so parcels with extra fields still
                // parse.
                default:
                    SafeParcelReader.skipUnknownField(parcel, current);
            }
        }
        // Checks that reading stopped exactly at the object's end and did not run past it.
        SafeParcelReader.ensureAtEnd(parcel, boilerplateStart);
        // Fields missing from the parcel keep their defaults, a null scope and version code 0.
        return new Scope(versionCode, scope);
    }


    @Override
    public final Object[] newArray(int size) {
        // Gives a typed, empty Scope array of the requested size, as Parcelable.Creator requires.
        return new Scope[size];
    }
}
