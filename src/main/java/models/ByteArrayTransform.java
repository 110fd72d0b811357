/*
 * A shared value transformer that casts its input to byte[] and returns that same reference.
 */
package models;

import transform.ValueTransformer;

public final class ByteArrayTransform implements ValueTransformer {
  public static final ByteArrayTransform INSTANCE = new ByteArrayTransform();

  @Override
  public Object apply(Object obj) {
    // A non-array input fails with ClassCastException, while null passes the cast and is returned
    // as null.
    return (byte[]) obj;
  }
}
