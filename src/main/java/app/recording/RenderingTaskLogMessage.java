/*
 * Log message for startRenderingTask events of one RecordingSession: kind 0 is the start, 1 a
 * missing config for the record index, 2 success, and any other kind failure. Session id and
 * record index are read from session.task when getMessage runs, so the text shows their values at
 * log time.
 */
package app.recording;

import java.util.Objects;

import logging.LogPolicy;

public final class RenderingTaskLogMessage implements LogPolicy.LogMessage {

    public final int kind;

    public final RecordingSession session;

    public RenderingTaskLogMessage(RecordingSession recordingSession, int kind) {
        this.kind = kind;
        // Every branch stores the session unchanged; a null session is accepted here and only
        // fails later in getMessage.
        switch (kind) {
            case 1:
            default:
                this.session = recordingSession;
                break;
            case 2:
                this.session = recordingSession;
                break;
            case 3:
                this.session = recordingSession;
                break;
        }
    }

    @Override
    public final String getMessage() {
        switch (this.kind) {
            case 0:
                RecordingSession recordingSession = this.session;
                // A null session throws NullPointerException when the message is built, before
                // task is dereferenced.
                Objects.requireNonNull(recordingSession);
                return "startRenderingTask on session " + recordingSession.task.sessionId + " recordIndex " + recordingSession.task.recordIndex;
            case 1:
                RecordingSession recordingSession2 = this.session;
                Objects.requireNonNull(recordingSession2);
                // This text puts recordIndex before the session id, the reverse of kind 0.
                return "startRenderingTask failed, no config is saved for this recordIndex " + recordingSession2.task.recordIndex + " session " + recordingSession2.task.sessionId;
            case 2:
                RecordingSession recordingSession3 = this.session;
                Objects.requireNonNull(recordingSession3);
                return "startRenderingTask finished successfully on " + recordingSession3.task.sessionId;
            default:
                RecordingSession recordingSession4 = this.session;
                Objects.requireNonNull(recordingSession4);
                return "startRenderingTask failed on " + recordingSession4.task.sessionId;
        }
    }
}
