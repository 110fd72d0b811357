/*
 * Holds a Bundle, a boolean and a selector, and defers one of two static SmartlookBase calls until
 * resolve() runs. Each object's arguments and choice of call are fixed at construction.
 */
package smartlook.deferred;

import android.os.Bundle;

import com.smartlook.sdk.smartlook.SmartlookBase;

public final class BundleFlagCall implements lazy.LazyStrings.Source {
    public final Bundle bundle;
    public final boolean enabled;
    // Selects which call resolve() makes
    public final int kind;

    public BundleFlagCall(Bundle bundle, boolean enabled, int kind) {
        this.kind = kind;
        this.bundle = bundle;
        this.enabled = enabled;
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // Only kind 0 reaches B0; any other value, such as 1 or -1, goes to s with the same two
        // arguments.
        switch (this.kind) {
            case 0:
                return SmartlookBase.B0(this.bundle, this.enabled);
            default:
                return SmartlookBase.s(this.bundle, this.enabled);
        }
    }
}
