/*
 * Writes exactly one value for one field through a shared ValueWriter. fieldDescriptor and
 * shouldTag are public mutable fields that callers set before calling add. Each add first checks
 * hasValue and then forwards to the writer.
 */
package models;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ValueEncoderContext;
import encoding.EncodingWriter;

import java.io.IOException;

public final class FieldValueEncoderContext implements ValueEncoderContext {
  public final ValueWriter valueWriter;
  /**
   * The constructor does not set this field, so it stays null until a caller assigns it.
   */
  public EncodingWriter fieldDescriptor;
  /**
   * Set by the first add, so any second add on the same context throws EncodingException.
   */
  public boolean hasValue = false;
  public boolean shouldTag = false;

  @Override
  public ValueEncoderContext add(String str) throws IOException {
    if (hasValue) {
      throw new EncodingException(
          "Cannot encode a second value in the ValueEncoderContext");
    }
    hasValue = true;
    valueWriter.writeValue(fieldDescriptor, str, shouldTag);
    return this;
  }

  @Override
  public ValueEncoderContext add(boolean bl) throws IOException {
    if (hasValue) {
      throw new EncodingException(
          "Cannot encode a second value in the ValueEncoderContext");
    }
    hasValue = true;
    // Booleans are written as the integer 1 or 0, using the same writer call as integer values.
    valueWriter.writeInt(fieldDescriptor, bl ? 1 : 0, shouldTag);
    return this;
  }

  public FieldValueEncoderContext(ValueWriter objectEncoderContextImpl) {
    this.valueWriter = objectEncoderContextImpl;
  }
}
