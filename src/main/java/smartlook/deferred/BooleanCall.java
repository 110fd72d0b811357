/*
 * Captures one boolean and a selector so that one of two static SmartlookBase calls runs only when
 * resolve() is invoked, never at construction.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SmartlookBase;

public final class BooleanCall implements lazy.LazyStrings.Source {
    public final boolean enabled;
    // Selects which call resolve() makes
    public final int kind;

    public BooleanCall(boolean enabled, int kind) {
        this.kind = kind;
        this.enabled = enabled;
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // Only kind 0 picks f0; every other value, including negatives, falls through to B with
        // the same flag.
        switch (this.kind) {
            case 0:
                return SmartlookBase.f0(this.enabled);
            default:
                return SmartlookBase.B(this.enabled);
        }
    }
}
