/*
 * Stores a View reference and a selector; resolve() passes the view to one of five static
 * SmartlookBase methods, so nothing is done with the view until resolve() runs.
 */
package smartlook.deferred;

import android.view.View;

import com.smartlook.sdk.smartlook.SmartlookBase;

public final class ViewCall implements lazy.LazyStrings.Source {
    // Selects which call resolve() makes
    public final int kind;
    public final View view;

    public ViewCall(View view, int kind) {
        this.kind = kind;
        // All four branches assign the same view, so kind only steers resolve().
        switch (kind) {
            case 1:
                this.view = view;
                return;
            case 2:
                this.view = view;
                return;
            case 3:
                this.view = view;
                return;
            default:
                this.view = view;
                return;
        }
    }

    @Override // lazy.LazyStrings.Source
    public final String resolve() {
        // 0 goes to t, 1 to k0, 2 to z0 and 3 to w0; 4 or any other value goes to R.
        switch (this.kind) {
            case 0:
                return SmartlookBase.t(this.view);
            case 1:
                return SmartlookBase.k0(this.view);
            case 2:
                return SmartlookBase.z0(this.view);
            case 3:
                return SmartlookBase.w0(this.view);
            default:
                return SmartlookBase.R(this.view);
        }
    }
}
