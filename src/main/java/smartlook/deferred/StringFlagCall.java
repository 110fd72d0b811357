/*
 * Defers a static SmartlookBase call on a String and a boolean until resolve(); the selector fixed
 * at construction picks which of two methods runs.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SmartlookBase;

public final class StringFlagCall implements lazy.LazyStrings.Source {
    public final boolean enabled;
    // Selects which call resolve() makes
    public final int kind;
    public final String text;

    public StringFlagCall(String text, boolean enabled, int kind) {
        this.kind = kind;
        this.text = text;
        this.enabled = enabled;
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // 0 reaches d0; any other kind reaches J with the same text and flag.
        switch (this.kind) {
            case 0:
                return SmartlookBase.d0(this.text, this.enabled);
            default:
                return SmartlookBase.J(this.text, this.enabled);
        }
    }
}
