/*
 * Orders two Scope arguments by comparing their d fields with compareTo, the same rule
 * ScopeComparator uses.
 */
package signin;

import com.google.android.gms.common.api.Scope;

import java.util.Comparator;

public final class ScopeIdComparator implements Comparator {

    @Override
    public final int compare(Object o, Object o1) {
        Scope s1 = (Scope) o;
        Scope s2 = (Scope) o1;
        return s1.d.compareTo(s2.d);
    }
}
