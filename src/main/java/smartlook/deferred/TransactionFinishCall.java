/*
 * Serves two roles. As a Source it defers one of five static SmartlookBase calls, and as a Sentry
 * TransactionFinishedCallback it forwards a finished transaction to
 * ActivityLifecycleIntegration.a. Each constructor fixes kind from its parameter types, so the two
 * Object fields hold exactly the types that the matching resolve() branch casts back to. A new
 * constructor must keep kind and those casts in step, or the casts throw ClassCastException.
 * execute() ignores kind and casts the fields to the integration and activity types.
 */
package smartlook.deferred;

import android.app.Activity;
import android.view.View;

import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.analytic.automatic.annotation.ViewState;
import com.smartlook.sdk.smartlook.core.api.annotation.RenderingMode;
import com.smartlook.sdk.smartlook.core.api.annotation.RenderingModeOption;
import com.smartlook.sdk.smartlook.core.video.sensitivity.model.SmartlookSensitivity;

import io.sentry.ITransaction;
import io.sentry.TransactionFinishedCallback;
import io.sentry.android.core.ActivityLifecycleIntegration;

import org.json.JSONObject;

public final class TransactionFinishCall implements lazy.LazyStrings.Source, TransactionFinishedCallback {
    /**
     * The first constructor argument, stored as Object; its real type is determined by kind.
     */
    public final Object first;
    // Selects which call resolve() makes; 6 is the transaction callback
    public final int kind;
    /**
     * The second constructor argument, typed by kind in the same way as first.
     */
    public final Object second;

    /**
     * kind 0: a rendering mode and option, later passed to N.
     */
    public TransactionFinishCall(RenderingMode renderingMode, RenderingModeOption renderingModeOption) {
        this.kind = 0;
        this.first = renderingMode;
        this.second = renderingModeOption;
    }

    /**
     * kind 1: a sensitivity value with a View array, later passed to n0.
     */
    public TransactionFinishCall(SmartlookSensitivity smartlookSensitivity, View[] views) {
        this.kind = 1;
        this.first = smartlookSensitivity;
        this.second = views;
    }

    /**
     * kind 4 has no case of its own in resolve(), so these arguments reach W through the default
     * branch.
     */
    public TransactionFinishCall(SmartlookSensitivity smartlookSensitivity, Class[] types) {
        this.kind = 4;
        this.first = smartlookSensitivity;
        this.second = types;
    }

    /**
     * kind 6 pairs an integration with an activity for execute(). resolve() on such an object
     * would take the default branch, whose cast to SmartlookSensitivity cannot succeed, so only
     * execute() applies to it.
     */
    public TransactionFinishCall(ActivityLifecycleIntegration integration, Activity activity) {
        this.kind = 6;
        this.first = integration;
        this.second = activity;
    }

    public TransactionFinishCall(String text, ViewState viewState) {
        this.kind = 2;
        this.first = text;
        this.second = viewState;
    }

    public TransactionFinishCall(String text, JSONObject json) {
        this.kind = 3;
        this.first = text;
        this.second = json;
    }

    @Override // lazy.LazyStrings.Source
    public String resolve() {
        // 0 maps to N, 1 to n0, 2 to u0 and 3 to Y; every other kind goes to W, which matches the
        // field types only for kind 4.
        switch (this.kind) {
            case 0:
                return SmartlookBase.N((RenderingMode) this.first, (RenderingModeOption) this.second);
            case 1:
                return SmartlookBase.n0((SmartlookSensitivity) this.first, (View[]) this.second);
            case 2:
                return SmartlookBase.u0((String) this.first, (ViewState) this.second);
            case 3:
                return SmartlookBase.Y((String) this.first, (JSONObject) this.second);
            default:
                return SmartlookBase.W((SmartlookSensitivity) this.first, (Class[]) this.second);
        }
    }

    @Override // io.sentry.TransactionFinishedCallback
    public void execute(ITransaction transaction) {
        ActivityLifecycleIntegration.a((ActivityLifecycleIntegration) this.first, (Activity) this.second, transaction);
    }
}
