/*
 * Holds a frame index and presentation time; e.g. 3 and 100000 log "Computed presentation time:
 * frameIndex = 3, presentationTime = 100000".
 */
package app.recording;

import logging.LogPolicy;

public final class PresentationTimeLogMessage implements LogPolicy.LogMessage {

    public final int frameIndex;

    public final long presentationTimeUs;

    public PresentationTimeLogMessage(int frameIndex, long presentationTimeUs) {
        this.frameIndex = frameIndex;
        this.presentationTimeUs = presentationTimeUs;
    }

    @Override
    public final String getMessage() {
        return "Computed presentation time: frameIndex = " + this.frameIndex + ", presentationTime = " + this.presentationTimeUs;
    }
}
