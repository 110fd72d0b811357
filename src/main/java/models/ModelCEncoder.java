/*
 * Registers two protobuf-style field tags, numbered 1 and 2, once during class initialization.
 * Each tag uses IntegerEncoding.DEFAULT and its own new empty HashMap, and they go to
 * DescriptorProperties.put. The class also exposes a shared encoder instance for ModelC values.
 */
package models;

import java.io.IOException;
import java.util.HashMap;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

public final class ModelCEncoder implements ObjectEncoder {
  public static final ModelCEncoder INSTANCE = new ModelCEncoder();

  static {
    IntegerEncoding encoding1 = IntegerEncoding.DEFAULT;
    ProtobufTag tag1 = new ProtobufTag(1, encoding1);
    HashMap map1 = new HashMap<>();
    DescriptorProperties.put(tag1, map1, tag1, map1);
    IntegerEncoding encoding2 = IntegerEncoding.DEFAULT;
    ProtobufTag tag2 = new ProtobufTag(2, encoding2);
    HashMap map2 = new HashMap<>();
    DescriptorProperties.put(tag2, map2, tag2, map2);
  }

  @Override
  public void encode(Object obj, Object object)
      throws IOException {
    // Casting first means a non-ModelC value or a context of another type fails with
    // ClassCastException.
    ModelC courseModel = (ModelC) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) object;
    throw null;
  }
}
