/*
 * Holds a String, a JSONObject and a selector so that resolve() can later pass the text, then the
 * json, to one of two static SmartlookBase methods. The JSONObject is held by reference, not
 * copied in this class.
 */
package smartlook.deferred;

import com.smartlook.sdk.smartlook.SmartlookBase;

import org.json.JSONObject;

public final class StringJsonCall implements lazy.LazyStrings.Source {
    // Selects which call resolve() makes
    public final int kind;
    public final JSONObject json;
    public final String text;

    public StringJsonCall(String text, JSONObject json, int kind) {
        this.kind = kind;
        this.text = text;
        this.json = json;
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // 0 picks v0; everything else picks c0.
        switch (this.kind) {
            case 0:
                return SmartlookBase.v0(this.text, this.json);
            default:
                return SmartlookBase.c0(this.text, this.json);
        }
    }
}
