/*
 * Defers one of two static Smartlook calls on a stored Integration, picked by the selector when
 * resolve() runs; unlike most sibling classes it calls Smartlook rather than SmartlookBase.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.integration.model.Integration;

public final class IntegrationLabelCall implements lazy.LazyStrings.Source {
    // Selects which call resolve() makes
    public final int kind;
    public final Integration integration;

    public IntegrationLabelCall(Integration integration, int kind) {
        this.kind = kind;
        this.integration = integration;
    }

    @Override
    public final String resolve() {
        // kind 0 calls I0; any other value calls L0 with the same integration.
        switch (this.kind) {
            case 0:
                return Smartlook.I0(this.integration);
            default:
                return Smartlook.L0(this.integration);
        }
    }
}
