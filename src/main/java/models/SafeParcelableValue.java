/*
 * Holds an int code and a String name. It writes them to a Parcel as fields 2 and 3, inside a
 * header block that ParcelWriter opens and closes.
 */
package models;

import android.os.Parcel;
import android.os.Parcelable;

import parcel.ParcelWriter;
import parcel.SafeParcelableBase;

public final class SafeParcelableValue extends SafeParcelableBase {
    public static final Parcelable.Creator<SafeParcelableValue> CREATOR = new SimpleInfoCreator();
    public int code;
    public String name;

    public SafeParcelableValue() {
    }

    @Override
    public final void writeToParcel(Parcel parcel, int n) {
        int header = ParcelWriter.beginHeader(parcel, 20293);
        int code = this.code;
        // Field 2 header (id 2, length 4) followed by the int value.
        parcel.writeInt(262146);
        parcel.writeInt(code);
        ParcelWriter.writeString(parcel, 3, this.name, false);
        // Closing must come after every field so that the block covers them all, and it takes the
        // value that beginHeader returned.
        ParcelWriter.finishHeader(parcel, header);
    }

    public SafeParcelableValue(int n, String str) {
        this.code = n;
        this.name = str;
    }
}
