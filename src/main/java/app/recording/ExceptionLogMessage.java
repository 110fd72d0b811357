/*
 * Log message wrapping an exception: kind 0 describes it with ViewDescriber after a fixed
 * startRenderingTask failure label, and any other kind returns the text SmartlookBridgeBase.K0
 * gives for it.
 */
package app.recording;

import com.smartlook.sdk.smartlook.SmartlookBridgeBase;

import logging.LogPolicy;
import logging.ViewDescriber;

public final class ExceptionLogMessage implements LogPolicy.LogMessage {

    public final int kind;

    public final Exception exception;

    public ExceptionLogMessage(Exception exception, int kind) {
        this.kind = kind;
        // All branches store the exception unchanged; the kind is used only by getMessage.
        switch (kind) {
            case 1:
            default:
                this.exception = exception;
                break;
            case 2:
                this.exception = exception;
                break;
            case 3:
                this.exception = exception;
                break;
        }
    }

    @Override
    public final String getMessage() {
        switch (this.kind) {
            case 0:
                return "startRenderingTask failed on exception = " + ViewDescriber.describe(this.exception);
            default:
                return SmartlookBridgeBase.K0(this.exception);
        }
    }
}
