/*
 * Log message carrying one int whose text depends on kind: 0 reports a new bitrate, 1 a
 * response-file count, and any other kind returns the text SmartlookBase.L builds from the value.
 */
package app.recording;

import com.smartlook.sdk.smartlook.SmartlookBase;

import logging.LogPolicy;

public final class BitrateLogMessage implements LogPolicy.LogMessage {

    public final int kind;

    public final int value;

    public BitrateLogMessage(int value, int kind) {
        this.kind = kind;
        // Every branch stores the value unchanged, so any kind is accepted.
        switch (kind) {
            case 1:
            default:
                this.value = value;
                break;
            case 2:
                this.value = value;
                break;
        }
    }

    @Override
    public final String getMessage() {
        switch (this.kind) {
            case 0:
                return "Set new bitrate: bitrate = " + this.value;
            case 1:
                return "sessionRecordingResponseFiles.length : " + this.value;
            default:
                return SmartlookBase.L(this.value);
        }
    }
}
