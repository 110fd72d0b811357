/*
 * Carries two Strings and a boolean for a deferred static SmartlookBase call. resolve() passes
 * them as first, second, flag to one of two methods picked by the selector.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SmartlookBase;

public final class StringFlagPairCall implements lazy.LazyStrings.Source {
    public final String first;
    public final boolean enabled;
    // Selects which call resolve() makes
    public final int kind;
    public final String second;

    public StringFlagPairCall(String first, String second, boolean enabled, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.enabled = enabled;
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // Only kind 0 selects A0; 1 or any other value selects E.
        switch (this.kind) {
            case 0:
                return SmartlookBase.A0(this.first, this.second, this.enabled);
            default:
                return SmartlookBase.E(this.first, this.second, this.enabled);
        }
    }
}
