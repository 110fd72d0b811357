package app.result;

import android.app.PendingIntent;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import connection.ConnectionInfo;

/**
 * Creates {@link Status} instances from a parcel.
 */
public final class StatusCreator implements Parcelable.Creator {


    @Override
    public final Object createFromParcel(Parcel parcel) {
        int boilerplateStart = SafeParcelReader.validateObjectHeader(parcel);
        String statusMessage = null;
        PendingIntent pendingIntent = null;
        ConnectionInfo connectionInfo = null;
        int versionCode = 0;
        int statusCode = 0;
        while (parcel.dataPosition() < boilerplateStart) {
            int current = parcel.readInt();
            char element = (char) current; // SafeParcelReader.getFieldId(current)
            switch (element) {
                case 1:
                    statusCode = SafeParcelReader.readInt(parcel, current);
                    break;
                case 2:
                    statusMessage = SafeParcelReader.createString(parcel, current);
                    break;
                case 3:
                    pendingIntent = SafeParcelReader.createParcelable(parcel, current, PendingIntent.CREATOR);
                    break;
                case '\u0004':
                    connectionInfo = SafeParcelReader.createParcelable(parcel, current, ConnectionInfo.CREATOR);
                    break;
                case 1000:
                    versionCode = SafeParcelReader.readInt(parcel, current);
                    break;
                default:
                    SafeParcelReader.skipUnknownField(parcel, current);
            }
        }
        SafeParcelReader.ensureAtEnd(parcel, boilerplateStart);
        return new Status(versionCode, statusCode, statusMessage, pendingIntent, connectionInfo);
    }


    @Override
    public final Object[] newArray(int size) {
        return new Status[size];
    }
}
