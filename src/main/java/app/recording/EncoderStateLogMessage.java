/*
 * Int-keyed message constants that serve two separate roles: getMessage turns the kind into log
 * text, and dispatch invokes a callback whose type the kind decides. Kinds 0 to 2 read recording
 * and encoder state into fixed text, 3 to 6 use Smartlook helpers, and 7 and up fall to
 * SmartlookBase.g0. The two switches are independent, so a kind 8 instance logs the g0 text while
 * dispatching to a ResultCallback.
 */
package app.recording;

import actions.Action;

import codec.EncoderFinder;

import com.smartlook.sdk.smartlook.Smartlook;
import com.smartlook.sdk.smartlook.SmartlookBase;

import java.util.ArrayList;
import java.util.List;

import logging.LogPolicy;

import results.ResultCallback;

import state.SharedState;

import toggles.ToggleCallback;

public final class EncoderStateLogMessage implements LogPolicy.LogMessage {

    public final int kind;

    public static final EncoderStateLogMessage BITRATE_SETUP = new EncoderStateLogMessage(0);

    public static final EncoderStateLogMessage BUFFERS_CHANGED = new EncoderStateLogMessage(1);

    public static final EncoderStateLogMessage FIND_ENCODER_NULL = new EncoderStateLogMessage(2);

    public static final EncoderStateLogMessage SMARTLOOK_STATE_3 = new EncoderStateLogMessage(3);

    public static final EncoderStateLogMessage SMARTLOOK_STATE_4 = new EncoderStateLogMessage(4);

    public static final EncoderStateLogMessage SMARTLOOK_STATE_5 = new EncoderStateLogMessage(5);

    public static final EncoderStateLogMessage SMARTLOOK_STATE_6 = new EncoderStateLogMessage(6);

    public static final EncoderStateLogMessage SMARTLOOK_STATE_7 = new EncoderStateLogMessage(7);

    public static final EncoderStateLogMessage SMARTLOOK_STATE_8 = new EncoderStateLogMessage(8);

    public static final EncoderStateLogMessage SMARTLOOK_STATE_9 = new EncoderStateLogMessage(9);

    public static final EncoderStateLogMessage SMARTLOOK_STATE_10 = new EncoderStateLogMessage(10);

    public EncoderStateLogMessage(int kind) {
        this.kind = kind;
    }

    /**
     * The caller must pass an argument matching the kind: a ResultCallback for 8, a ToggleCallback
     * for 9, an Action for anything else; a mismatch throws ClassCastException and null throws
     * NullPointerException when the callback is invoked.
     */
    public void dispatch(Object arg) {
        switch (this.kind) {
            case 8: {
                ResultCallback resultCallback = (ResultCallback)arg;
                int counter = SharedState.counter;
                // Each call hands the callback a new, empty list.
                resultCallback.onResult(new ArrayList<>());
                return;
            }
            case 9: {
                ToggleCallback toggleCallback = (ToggleCallback) arg;
                toggleCallback.onToggle(true);
                return;
            }
            default: {
                Action action = (Action) arg;
                action.run();
                return;
            }
        }
    }

    @Override
    public String getMessage() {
        switch (kind) {
            case 0: {
                boolean allowFrameRateChange = RecordingSession.allowFrameRateChange;
                // Bitrate is read when the message is built, so the text shows the value at log
                // time, e.g. bitrate 2000000 gives "Bitrate setup: bitrate = 2000000".
                return "Bitrate setup: bitrate = " + RecordingSession.bitrate;
            }
            case 1: {
                boolean allowFrameRateChange = RecordingSession.allowFrameRateChange;
                return "Encoder output buffers changed";
            }
            case 2: {
                List<String> encoderNames = EncoderFinder.encoderNames;
                return "Find avc encoder: encoder null -> find first";
            }
            case 3: {
                return Smartlook.K0();
            }
            case 4: {

                return SmartlookBase.j0();
            }
            case 5: {
                return SmartlookBase.n();
            }
            case 6: {
                return SmartlookBase.v();
            }
            // Covers kinds 7 to 10 and any unlisted kind.
            default: {
                return SmartlookBase.g0();
            }
        }
    }
}
