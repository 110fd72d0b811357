/*
 * Captures three Strings and a selector. When resolve() is called, it forwards them in their
 * original order to one of five static methods: kinds 0 to 3 reach SmartlookBase, and every other
 * value reaches SmartlookBridgeBase. Construction only stores the values.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.SmartlookBridgeBase;

public final class StringTripleCall implements lazy.LazyStrings.Source {
    // Selects which call resolve() makes
    public final int kind;
    public final String first;
    public final String second;
    public final String third;

    public StringTripleCall(String first, String second, String third, int kind) {
        this.kind = kind;
        // Each of the four branches stores the same three arguments, so the switch leaves no state
        // that depends on kind beyond kind itself.
        switch (kind) {
            case 1:
                this.first = first;
                this.second = second;
                this.third = third;
                return;
            case 2:
                this.first = first;
                this.second = second;
                this.third = third;
                return;
            case 3:
                this.first = first;
                this.second = second;
                this.third = third;
                return;
            default:
                this.first = first;
                this.second = second;
                this.third = third;
                return;
        }
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // For example, kind 2 calls y0(first, second, third), while kind 4, 7 or -1 all land on
        // SmartlookBridgeBase.I0 through the default branch.
        switch (this.kind) {
            case 0:
                return SmartlookBase.x(this.first, this.second, this.third);
            case 1:
                return SmartlookBase.w(this.first, this.second, this.third);
            case 2:
                return SmartlookBase.y0(this.first, this.second, this.third);
            case 3:
                return SmartlookBase.O(this.first, this.second, this.third);
            default:
                return SmartlookBridgeBase.I0(this.first, this.second, this.third);
        }
    }
}
