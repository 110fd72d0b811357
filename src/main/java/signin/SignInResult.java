/*
 * Result that pairs a Status with a GoogleSignInAccount. The status parameter is marked
 * RecentlyNonNull, while the account carries no nullness marking.
 */
package signin;

import androidx.annotation.RecentlyNonNull;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Status;

public class SignInResult implements api.Result
{
    public Status status;
    public GoogleSignInAccount account;

    public SignInResult(GoogleSignInAccount acc, @RecentlyNonNull Status s) {
        account = acc;
        status = s;
    }
    @Override
    public Status getStatus() {
        return status;
    }
}
