/*
 * Sorts Scope objects by the natural order of their d fields. Arguments of other types fail the
 * casts with ClassCastException, and a null d in the first argument throws NullPointerException.
 */
package signin;

import android.os.Parcelable;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

/**
 *  Comparator that orders scopes by their {@code d} values.
 */
public final class ScopeComparator implements Comparator {
    /**
     *  Shared instance.
     */
    public static final Comparator COMPARATOR = new ScopeComparator();

    @Override
    public final int compare(Object o, Object o1) {
        Scope s1 = (Scope) o;
        Scope s2 = (Scope) o1;
        Parcelable.Creator<GoogleSignInAccount> creator = GoogleSignInAccount.CREATOR;
        return s1.d.compareTo(s2.d);
    }
}
