/*
 * Stores a Class and a selector; resolve() later passes that Class to one of three static
 * SmartlookBase methods chosen by the selector.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SmartlookBase;

public final class ClassCall implements lazy.LazyStrings.Source {
    // Selects which call resolve() makes
    public final int kind;
    public final Class type;

    public ClassCall(Class type, int kind) {
        this.kind = kind;
        // Both branches store the same argument, so kind changes nothing here and only steers
        // resolve().
        switch (kind) {
            case 1:
                this.type = type;
                return;
            default:
                this.type = type;
                return;
        }
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // 0 maps to p0, 1 to l0, and any other value to A.
        switch (this.kind) {
            case 0:
                return SmartlookBase.p0(this.type);
            case 1:
                return SmartlookBase.l0(this.type);
            default:
                return SmartlookBase.A(this.type);
        }
    }
}
