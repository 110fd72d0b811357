/*
 * Int-keyed message constants for frame-rate and encoder-lookup events that also act as a Sentry
 * options callback. getMessage builds the frame-rate line from RecordingSession's static fields at
 * call time, returns fixed text for kinds 1 and 2, and takes the rest from Smartlook helpers, with
 * kind 7 and above, such as SMARTLOOK_FRAME_12, giving the SmartlookSegmentIntegration.c text.
 * configure forwards the options untouched to Sentry.b.
 */
package app.recording;

import codec.EncoderFinder;

import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.SmartlookBase;
import com.smartlook.sdk.smartlook.SmartlookSegmentIntegration;

import io.sentry.Sentry;
import io.sentry.SentryOptions;

import java.util.List;

import logging.LogPolicy;

public final class FrameRateLogMessage implements LogPolicy.LogMessage, Sentry.OptionsConfiguration {

    public final int kind;

    public static final FrameRateLogMessage FRAME_RATE_SETUP = new FrameRateLogMessage(0);

    public static final FrameRateLogMessage IGNORE_CODEC_CONFIG = new FrameRateLogMessage(1);

    public static final FrameRateLogMessage FIND_ENCODER_NOT_FOUND = new FrameRateLogMessage(2);

    public static final FrameRateLogMessage SMARTLOOK_FRAME_3 = new FrameRateLogMessage(3);

    public static final FrameRateLogMessage SMARTLOOK_FRAME_4 = new FrameRateLogMessage(4);

    public static final FrameRateLogMessage SMARTLOOK_FRAME_5 = new FrameRateLogMessage(5);

    public static final FrameRateLogMessage SMARTLOOK_FRAME_6 = new FrameRateLogMessage(6);

    public static final FrameRateLogMessage SMARTLOOK_FRAME_7 = new FrameRateLogMessage(7);

    public static final FrameRateLogMessage SMARTLOOK_FRAME_12 = new FrameRateLogMessage(12);

    public FrameRateLogMessage(int kind) {
        this.kind = kind;
    }

    @Override
    public void configure(SentryOptions sentryOptions) {
        Sentry.b(sentryOptions);
    }

    @Override
    public String getMessage() {
        switch (this.kind) {
            case 0:
                boolean allowFrameRateChange = RecordingSession.allowFrameRateChange;
                // With frameRate 30 and allowFrameRateChange true this yields "Frame rate setup:
                // frameRate = 30, allowFrameRateChange = true"; Boolean.toString only produces
                // "true" or "false".
                return "Frame rate setup: frameRate = " + RecordingSession.frameRate + ", allowFrameRateChange = " + Boolean.toString(RecordingSession.allowFrameRateChange);
            case 1:
                boolean allowFrameRateChange2 = RecordingSession.allowFrameRateChange;
                // The returned text starts with a space, which shows in the log line.
                return " Ignoring BUFFER_FLAG_CODEC_CONFIG";
            case 2:
                // The field read forces EncoderFinder's class initialization; the text does not
                // use it.
                List<String> encoderNames = EncoderFinder.encoderNames;
                return "Find avc encoder: encoder null -> did not find anything";
            case 3:
                return Smartlook.J0();
            case 4:
                return SmartlookBase.E0();
            case 5:
                return SmartlookBase.t0();
            case 6:
                return SmartlookBase.G();
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            default:
                return SmartlookSegmentIntegration.c();
        }
    }
}
