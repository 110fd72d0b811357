/*
 * Rebuilds a GoogleSignInAccount from a parcel made of field headers followed by their values. It
 * loops until the position returned by SafeParcelReader.r and uses each header's id to pick the
 * matching SafeParcelReader call. All twelve collected values then go to the GoogleSignInAccount
 * constructor. Ids outside 1 to 12 are handed, with their header, to SafeParcelReader.q.
 */
package signin;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class GoogleSignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.r(parcel);
        ArrayList scopes = null;
        Uri uri = null;
        // Absent fields keep these defaults: null for the strings, the Uri and the scopes, and 0
        // for field8 and the version.
        String field2 = null,field3=null,field4=null,field5=null,field7=null,field9=null,field11=null,field12=null;
        long field8=0;
        int version = 0;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Only the low 16 bits of the header select the field. A header of 0x00080007 is id 7
            // and fills field7. A repeated id overwrites the earlier value.
            switch((char)header) {

                case 1:
                    version = SafeParcelReader.n(parcel, header);
                    break;
                case 2:
                    field2 = SafeParcelReader.e(parcel, header);
                    break;
                case 3:
                    field3 = SafeParcelReader.e(parcel, header);
                    break;
                case 4:
                    field4 = SafeParcelReader.e(parcel, header);
                    break;
                case 5:
                    field5 = SafeParcelReader.e(parcel, header);
                    break;
                case 6:
                    // The Uri and the scope list are the only fields read through their own
                    // CREATOR objects.
                    uri = SafeParcelReader.d(parcel, header, Uri.CREATOR);
                    break;
                case 7:
                    field7 = SafeParcelReader.e(parcel, header);
                    break;
                case 8:
                    field8 = SafeParcelReader.o(parcel, header);
                    break;
                case 9:
                    field9 = SafeParcelReader.e(parcel, header);
                    break;
                case 10:
                    scopes = SafeParcelReader.i(parcel, header, Scope.CREATOR);
                    break;
                case 11:
                    field11 = SafeParcelReader.e(parcel, header);
                    break;
                case 12:
                    field12 = SafeParcelReader.e(parcel, header);
                    break;
                default:
                    SafeParcelReader.q(parcel, header);
            }
        }
        SafeParcelReader.j(parcel, end);
        // Arguments are passed in id order, 1 through 12.
        return new GoogleSignInAccount(version, field2, field3, field4, field5, uri, field7, field8, field9, scopes, field11, field12);
    }

    @Override
    public final Object[] newArray(int size) {
        // Returns an array of the requested size with every slot null.
        return new GoogleSignInAccount[size];
    }
}
