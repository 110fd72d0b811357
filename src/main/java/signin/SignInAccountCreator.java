/*
 * Rebuilds a SignInAccount from a parcel. It reads only ids 4, 7 and 8 and passes every other
 * header to SafeParcelReader.q.
 */
package signin;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.SignInAccount;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class SignInAccountCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        // Unlike the other creators, the two strings start as empty strings rather than null. A
        // parcel without id 4 or 8 still yields non-null values, while the account stays null when
        // id 7 is missing.
        String field4 = "", field8 = "";
        GoogleSignInAccount account = null;
        int end = SafeParcelReader.r(parcel);
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            switch((char)header) {
                case 4:
                    String readField4 = SafeParcelReader.e(parcel, header);
                    field4 = readField4;
                    break;
                case 7:
                    // The nested account is read through GoogleSignInAccount.CREATOR.
                    GoogleSignInAccount readAccount = SafeParcelReader.d(parcel, header, GoogleSignInAccount.CREATOR);
                    account = readAccount;
                    break;
                case 8:
                    String readField8 = SafeParcelReader.e(parcel, header);
                    field8 = readField8;
                    break;
                default:
                    SafeParcelReader.q(parcel, header);
            }
        }
        SafeParcelReader.j(parcel, end);
        // Constructor arguments follow id order: 4, then 7, then 8.
        return new SignInAccount(field4, account, field8);
    }

    @Override
    public final Object[] newArray(int size) {
        return new SignInAccount[size];
    }
}
