/*
 * Pairs a JSONObject and a boolean with a selector so that resolve() can later pass both to one of
 * two static SmartlookBase methods. The field keeps the reference it was given, so changes made to
 * that object before resolve() are what the call sees.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SmartlookBase;

import org.json.JSONObject;

public final class JsonFlagCall implements lazy.LazyStrings.Source {
    public final boolean enabled;
    public final JSONObject json;
    // Selects which call resolve() makes
    public final int kind;

    public JsonFlagCall(JSONObject json, boolean enabled, int kind) {
        this.kind = kind;
        this.json = json;
        this.enabled = enabled;
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // Only 0 selects b0; every other kind selects H.
        switch (this.kind) {
            case 0:
                return SmartlookBase.b0(this.json, this.enabled);
            default:
                return SmartlookBase.H(this.json, this.enabled);
        }
    }
}
