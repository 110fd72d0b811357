/*
 * Holds a List and a selector, and on resolve() hands the list to one of ten static methods spread
 * over Smartlook, SmartlookBase and SmartlookSegmentIntegration. The list is kept by reference, so
 * its contents are used as they stand when resolve() runs, not as they were at construction. The
 * constructor's cases run from 1 to 10 and resolve() names 0 to 8, so 9, 10 and any other value
 * end in resolve()'s default branch.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.SmartlookSegmentIntegration;

import java.util.List;

public final class ListQueryCall implements lazy.LazyStrings.Source {
    public final List items;
    // Selects which call resolve() makes
    public final int kind;

    public ListQueryCall(List items, int kind) {
        this.kind = kind;
        // Every branch, including the default, stores the list unchanged, so kind matters only to
        // resolve().
        switch (kind) {
            case 1:
                this.items = items;
                return;
            case 2:
                this.items = items;
                return;
            case 3:
                this.items = items;
                return;
            case 4:
                this.items = items;
                return;
            case 5:
                this.items = items;
                return;
            case 6:
                this.items = items;
                return;
            case 7:
                this.items = items;
                return;
            case 8:
                this.items = items;
                return;
            case 9:
                this.items = items;
                return;
            case 10:
                this.items = items;
                return;
            default:
                this.items = items;
                return;
        }
    }

    @Override // lazy.LazyStrings.Source
    public String resolve() {
        // Kinds 0 and 1 go to Smartlook (N0, M0), and 2 through 8 go to SmartlookBase methods. Any
        // other value, for example 9 or 12, goes to SmartlookSegmentIntegration.b.
        switch (this.kind) {
            case 0:
                return Smartlook.N0(this.items);
            case 1:
                return Smartlook.M0(this.items);
            case 2:
                return SmartlookBase.y(this.items);
            case 3:
                return SmartlookBase.Z(this.items);
            case 4:
                return SmartlookBase.a0(this.items);
            case 5:
                return SmartlookBase.q(this.items);
            case 6:
                return SmartlookBase.z(this.items);
            case 7:
                return SmartlookBase.e0(this.items);
            case 8:
                return SmartlookBase.Q(this.items);
            // The default branch also catches negative kinds, so there is no invalid selector
            // here.
            default:
                return SmartlookSegmentIntegration.b(this.items);
        }
    }
}
