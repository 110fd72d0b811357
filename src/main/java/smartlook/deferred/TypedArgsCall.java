/*
 * Keeps a name plus two arguments whose types depend on which constructor ran, and on resolve()
 * passes all three to one of three static SmartlookBase methods. Each constructor sets kind to
 * match the types it stores, so the casts in resolve() line up with the constructor that was used.
 */
package smartlook.deferred;

import android.os.Bundle;

import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.analytic.automatic.annotation.ViewState;
import com.smartlook.sdk.smartlook.analytic.automatic.annotation.ViewType;

import org.json.JSONObject;

public final class TypedArgsCall implements lazy.LazyStrings.Source {
    public final Object first;
    // Selects which call resolve() makes
    public final int kind;
    public final String name;
    public final Object second;

    /**
     * kind 1: a view type and state, later passed to p.
     */
    public TypedArgsCall(String name, ViewType viewType, ViewState viewState) {
        this.kind = 1;
        this.name = name;
        this.first = viewType;
        this.second = viewState;
    }

    /**
     * kind 2: text and a Bundle, later sent through the default branch to F0.
     */
    public TypedArgsCall(String name, String text, Bundle bundle) {
        this.kind = 2;
        this.name = name;
        this.first = text;
        this.second = bundle;
    }

    /**
     * kind 0: text and a JSONObject, later passed to V.
     */
    public TypedArgsCall(String name, String text, JSONObject json) {
        this.kind = 0;
        this.name = name;
        this.first = text;
        this.second = json;
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // kind is set only in the constructors, to 0, 1 or 2, so the default branch here serves
        // exactly kind 2.
        switch (this.kind) {
            case 0:
                return SmartlookBase.V(this.name, (String) this.first, (JSONObject) this.second);
            case 1:
                return SmartlookBase.p(this.name, (ViewType) this.first, (ViewState) this.second);
            default:
                return SmartlookBase.F0(this.name, (String) this.first, (Bundle) this.second);
        }
    }
}
