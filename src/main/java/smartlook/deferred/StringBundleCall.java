/*
 * Bundles a String and a Bundle with a selector; resolve() later passes both, text first, to one
 * of three static SmartlookBase methods.
 */
package smartlook.deferred;

import android.os.Bundle;

import com.smartlook.sdk.smartlook.SmartlookBase;

public final class StringBundleCall implements lazy.LazyStrings.Source {
    public final Bundle bundle;
    // Selects which call resolve() makes
    public final int kind;
    public final String text;

    public StringBundleCall(String text, Bundle bundle, int kind) {
        this.kind = kind;
        // Either branch stores both arguments exactly as given, leaving the choice of call
        // entirely to resolve().
        switch (kind) {
            case 1:
                this.text = text;
                this.bundle = bundle;
                return;
            default:
                this.text = text;
                this.bundle = bundle;
                return;
        }
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // kind 0 maps to u and 1 to s0; every other value, such as 2 or -5, maps to o.
        switch (this.kind) {
            case 0:
                return SmartlookBase.u(this.text, this.bundle);
            case 1:
                return SmartlookBase.s0(this.text, this.bundle);
            default:
                return SmartlookBase.o(this.text, this.bundle);
        }
    }
}
