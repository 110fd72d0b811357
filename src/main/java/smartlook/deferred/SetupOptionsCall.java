/*
 * Keeps a SetupOptions reference and a selector, and on resolve() passes the options to one of
 * four static methods split between SmartlookBase and SmartlookBridgeBase.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SetupOptions;
import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.SmartlookBridgeBase;

public final class SetupOptionsCall implements lazy.LazyStrings.Source {
    // Selects which call resolve() makes
    public final int kind;
    public final SetupOptions options;

    public SetupOptionsCall(SetupOptions setupOptions, int kind) {
        this.kind = kind;
        // All three branches store the same reference, so the selector only has an effect in
        // resolve().
        switch (kind) {
            case 1:
                this.options = setupOptions;
                return;
            case 2:
                this.options = setupOptions;
                return;
            default:
                this.options = setupOptions;
                return;
        }
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // 0 and 1 call SmartlookBase (x0, G0), and 2 calls SmartlookBridgeBase.M0. 3 or any other
        // value calls SmartlookBridgeBase.N0.
        switch (this.kind) {
            case 0:
                return SmartlookBase.x0(this.options);
            case 1:
                return SmartlookBase.G0(this.options);
            case 2:
                return SmartlookBridgeBase.M0(this.options);
            default:
                return SmartlookBridgeBase.N0(this.options);
        }
    }
}
