/*
 * Stores two Strings and a selector; resolve() forwards them in order to one of four static
 * methods, three on SmartlookBase and one on SmartlookBridgeBase.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.SmartlookBridgeBase;

public final class StringPairCall implements lazy.LazyStrings.Source {
    // Selects which call resolve() makes
    public final int kind;
    public final String first;
    public final String second;

    public StringPairCall(String first, String second, int kind) {
        this.kind = kind;
        // Every branch assigns first and second the same way, so any kind value builds the same
        // object apart from kind itself.
        switch (kind) {
            case 1:
                this.first = first;
                this.second = second;
                return;
            case 2:
                this.first = first;
                this.second = second;
                return;
            default:
                this.first = first;
                this.second = second;
                return;
        }
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // 0 maps to C0, 1 to C and 2 to T. Any other value, like 3 or -1, falls to
        // SmartlookBridgeBase.O0, so a new case added here would change the call made for callers
        // already passing that value.
        switch (this.kind) {
            case 0:
                return SmartlookBase.C0(this.first, this.second);
            case 1:
                return SmartlookBase.C(this.first, this.second);
            case 2:
                return SmartlookBase.T(this.first, this.second);
            default:
                return SmartlookBridgeBase.O0(this.first, this.second);
        }
    }
}
