/*
 * Log message whose payload type picks the text: each constructor fixes the kind for its payload
 * type, and getMessage casts the payload back by that kind. Because the fields are final and set
 * only in these constructors, kind and payload type always match, so the casts cannot fail. Frame
 * rate, response file and muxer timestamp get fixed labels; the Smartlook types use SmartlookBase
 * helpers.
 */
package app.recording;

import android.media.MediaCodec;

import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.analytic.api.EventTrackingMode;
import com.smartlook.sdk.smartlook.core.api.annotation.RenderingMode;
import com.smartlook.sdk.smartlook.core.session.model.UserProperties;
import com.smartlook.sdk.smartlook.core.video.sensitivity.model.RecordingMask;

import java.io.File;

import logging.LogPolicy;

public final class MixedLogMessage implements LogPolicy.LogMessage {

    public final Object payload;

    public final int kind;

    /**
     * The overloads make a bare null argument ambiguous at compile time, so callers need a typed
     * value.
     */
    public MixedLogMessage(MediaCodec.BufferInfo payload) {
        this.kind = 2;
        this.payload = payload;
    }

    public MixedLogMessage(EventTrackingMode payload) {
        this.kind = 4;
        this.payload = payload;
    }

    public MixedLogMessage(RenderingMode payload) {
        this.kind = 3;
        this.payload = payload;
    }

    public MixedLogMessage(UserProperties payload) {
        this.kind = 5;
        this.payload = payload;
    }

    public MixedLogMessage(RecordingMask payload) {
        this.kind = 6;
        this.payload = payload;
    }

    public MixedLogMessage(File payload) {
        this.kind = 1;
        this.payload = payload;
    }

    public MixedLogMessage(Integer payload) {
        this.kind = 0;
        this.payload = payload;
    }

    @Override
    public String getMessage() {
        switch (kind) {
            case 0: {
                String prefix = "Set new framerate: frameRate = ";
                Integer frameRate = (Integer)this.payload;
                // Integer 30 gives "Set new framerate: frameRate = 30"; a null Integer prints as
                // "null".
                return prefix + frameRate;
            }
            case 1: {
                String prefix = "sessionRecordingResponseFiles : ";
                File file = (File)this.payload;
                // String concatenation uses File.toString, so the path the file was created with
                // is printed.
                return prefix + file;
            }
            case 2: {
                String prefix = "Muxer write: presentationTimeUs = ";
                MediaCodec.BufferInfo bufferInfo = (MediaCodec.BufferInfo)this.payload;
                // A null BufferInfo payload throws NullPointerException here, when the message is
                // built rather than when it was created.
                long presentationTimeUs = bufferInfo.presentationTimeUs;
                return prefix + presentationTimeUs;
            }
            case 3: {
                RenderingMode renderingMode = (RenderingMode)this.payload;
                return SmartlookBase.F(renderingMode);
            }
            case 4: {
                EventTrackingMode eventTrackingMode = (EventTrackingMode)this.payload;
                return SmartlookBase.S(eventTrackingMode);
            }
            case 5: {
                UserProperties userProperties = (UserProperties)this.payload;
                return SmartlookBase.X(userProperties);
            }
            // Only kind 6 reaches here, given the constructors.
            default: {
                RecordingMask recordingMask = (RecordingMask)this.payload;
                return SmartlookBase.r(recordingMask);
            }
        }
    }
}
