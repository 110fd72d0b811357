package app.encoding.proto;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ValueEncoderContext;
import encoding.EncodingWriter;

import java.io.IOException;

/**
 * Simple implementation of the value encoder context for proto values.
 *
 * <p>Only a single value can be encoded in a proto value context. Additional values in the same
 * context will throw an [EncodingException] since they cannot be encoded.
 */
public final class ValueContext implements ValueEncoderContext {

    public final ValueEncoderOutput outputDelegate;
    public EncodingWriter writer;
    public boolean valueWritten = false;
    public boolean inlineFlag = false;

    public ValueContext(ValueEncoderOutput outputDelegate) {
        this.outputDelegate = outputDelegate;
    }

    @Override
    public final ValueEncoderContext add(String value) throws IOException {
        if (valueWritten) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        valueWritten = true;
        outputDelegate.writeString(writer, value, inlineFlag);
        return this;
    }

    @Override
    public final ValueEncoderContext add(boolean value) throws IOException {
        if (valueWritten) {
            throw new EncodingException(
                    "Cannot encode a second value in the ValueEncoderContext");
        }
        valueWritten = true;
        outputDelegate.writeInt(writer, value ? 1 : 0, inlineFlag);
        return this;
    }
}
