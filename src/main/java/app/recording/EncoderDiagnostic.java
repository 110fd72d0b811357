/*
 * Shared diagnostic message constants keyed by an int code, also usable as a Sentry options
 * callback. getMessage returns fixed text for codes 0 and 1 and SmartlookBase helper text for the
 * rest, with codes 5, 9 and any unlisted code all giving the h0 text. configure casts the options
 * to SentryAndroidOptions before handing them to SentryAndroid.a.
 */
package app.recording;

import codec.EncoderFinder;

import com.smartlook.sdk.smartlook.SmartlookBase;

import logging.LogPolicy;

import io.sentry.Sentry;
import io.sentry.SentryOptions;
import io.sentry.android.core.SentryAndroid;
import io.sentry.android.core.SentryAndroidOptions;

import java.util.List;

public final class EncoderDiagnostic implements LogPolicy.LogMessage, Sentry.OptionsConfiguration {

    public final int code;

    public static final EncoderDiagnostic NO_ENCODER_OUTPUT = new EncoderDiagnostic(0);

    public static final EncoderDiagnostic FIND_AVC_ENCODER_START = new EncoderDiagnostic(1);

    public static final EncoderDiagnostic SMARTLOOK_MESSAGE_P = new EncoderDiagnostic(2);

    public static final EncoderDiagnostic SMARTLOOK_MESSAGE_H0 = new EncoderDiagnostic(3);

    public static final EncoderDiagnostic SMARTLOOK_MESSAGE_I0 = new EncoderDiagnostic(4);

    public static final EncoderDiagnostic SMARTLOOK_MESSAGE_DEFAULT_5 = new EncoderDiagnostic(5);

    public static final EncoderDiagnostic SMARTLOOK_MESSAGE_DEFAULT_9 = new EncoderDiagnostic(9);

    public EncoderDiagnostic(int code) {
        this.code = code;
    }

    @Override
    public String getMessage() {
        switch (this.code) {
            case 0:
                // Reading the static field makes the JVM initialize RecordingSession first; the
                // returned text does not use its value.
                boolean allowFrameRateChange = RecordingSession.allowFrameRateChange;
                return "No output from encoder available";
            case 1:
                // Same effect for EncoderFinder: the field read forces its class initialization
                // and the text ignores it.
                List<String> encoderNames = EncoderFinder.encoderNames;
                return "Starting findAvcEncoder() ";
            case 2:
                return SmartlookBase.P();
            case 3:
                return SmartlookBase.H0();
            case 4:
                return SmartlookBase.i0();
            case 5:
            case 6:
            case 7:
            case 8:
            default:
                return SmartlookBase.h0();
        }
    }

    @Override
    public void configure(SentryOptions sentryOptions) {
        // Throws ClassCastException if the options are not SentryAndroidOptions.
        SentryAndroid.a((SentryAndroidOptions) sentryOptions);
    }
}
