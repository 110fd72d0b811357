/*
 * A shared value transformer that casts its input to byte[] and returns that same reference.
 */
package models;

import transform.ValueTransformer;

public final class ByteArrayTransformB implements ValueTransformer {
  public static final ByteArrayTransformB INSTANCE = new ByteArrayTransformB();

  @Override
  public Object apply(Object obj) {
    // Non-array input fails with ClassCastException, while null passes through unchanged.
    return (byte[]) obj;
  }
}
