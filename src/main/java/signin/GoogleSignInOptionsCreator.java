/*
 * Rebuilds GoogleSignInOptions from a parcel by reading field headers up to the end position from
 * SafeParcelReader.r. It collects a version, a scope list, an account, three flags, two strings,
 * an extension list and an email. After SafeParcelReader.j runs with that end position, the values
 * go to the GoogleSignInOptions constructor. The extension list first passes through
 * GoogleSignInOptions.t.
 */
package signin;

import android.accounts.Account;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

import java.util.ArrayList;

public final class GoogleSignInOptionsCreator implements Parcelable.Creator {
    @Override
    public final Object createFromParcel(Parcel parcel) {
        int end = SafeParcelReader.r(parcel);
        ArrayList scopes = null;
        ArrayList extensions = null;
        Account account = null;
        String idToken = null, accId = null, email=null;
        int version = 0;
        // Flags absent from the parcel stay false, the version stays 0 and the object fields stay
        // null.
        boolean isIdRequested=false, isServerAuthCo=false, isForceCode=false;
        while(parcel.dataPosition() < end) {
            int header = parcel.readInt();
            // Dispatches on the header's low 16 bits, so a header of 0x00040006 selects id 6,
            // isForceCode.
            switch((char)header) {
                case 1:
                    int readVersion = SafeParcelReader.n(parcel, header);
                    version = readVersion;
                    break;

                case 2:
                    // Scopes and extensions are lists read with their element CREATORs, and the
                    // account is read with Account.CREATOR.
                    ArrayList readScopes = SafeParcelReader.i(parcel, header, Scope.CREATOR);
                    scopes = readScopes;
                    break;
                case 3:
                    Account readAccount = SafeParcelReader.d(parcel, header, Account.CREATOR);
                    account = readAccount;
                    break;
                case 4:
                    isIdRequested=SafeParcelReader.k(parcel, header);
                    break;
                case 5:
                    isServerAuthCo=SafeParcelReader.k(parcel, header);
                    break;
                case 6:
                    isForceCode=SafeParcelReader.k(parcel, header);
                    break;
                case 7:
                    idToken = SafeParcelReader.e(parcel, header);
                    break;
                case 8:
                    accId = SafeParcelReader.e(parcel, header);
                    break;
                case 9:
                    ArrayList readExtensions = SafeParcelReader.i(parcel, header, extension.OptionsExtension.CREATOR);
                    extensions = readExtensions;
                    break;
                case 10:
                    email = SafeParcelReader.e(parcel, header);
                    break;
                default:
                    // Any id other than 1 to 10 is handed, with its header, to SafeParcelReader.q.
                    SafeParcelReader.q(parcel, header);
            }
        }
        SafeParcelReader.j(parcel, end);

        // Arguments follow id order 1 to 10. Only the id-9 extension list is passed through
        // GoogleSignInOptions.t first.
        return new GoogleSignInOptions(version, scopes, account, isIdRequested, isServerAuthCo, isForceCode, idToken, accId, GoogleSignInOptions.t(extensions), email);
    }

    @Override
    public final Object[] newArray(int size) {
        return new GoogleSignInOptions[size];
    }
}
