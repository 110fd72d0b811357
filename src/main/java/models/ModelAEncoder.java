/*
 * Registers four protobuf-style field tags once, during class initialization, and exposes one
 * shared encoder instance for ModelA values. The static block builds a ProtobufTag for each field
 * number 1 to 4, each with IntegerEncoding.DEFAULT and its own new empty HashMap, and passes each
 * tag and map to DescriptorProperties.put.
 */
package models;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ModelAEncoder implements ObjectEncoder {
  public static final ModelAEncoder INSTANCE = new ModelAEncoder();

  static {
    IntegerEncoding encoding1 = IntegerEncoding.DEFAULT;
    ProtobufTag tag1 = new ProtobufTag(1, encoding1);
    HashMap map1 = new HashMap<>();
    DescriptorProperties.put(tag1, map1, tag1, map1);
    IntegerEncoding encoding2 = IntegerEncoding.DEFAULT;
    ProtobufTag tag2 = new ProtobufTag(2, encoding2);
    HashMap map2 = new HashMap<>();
    DescriptorProperties.put(tag2, map2, tag2, map2);
    IntegerEncoding encoding3 = IntegerEncoding.DEFAULT;
    ProtobufTag tag3 = new ProtobufTag(3, encoding3);
    HashMap map3 = new HashMap<>();
    DescriptorProperties.put(tag3, map3, tag3, map3);
    IntegerEncoding encoding4 = IntegerEncoding.DEFAULT;
    ProtobufTag tag4 = new ProtobufTag(4, encoding4);
    HashMap map4 = new HashMap<>();
    DescriptorProperties.put(tag4, map4, tag4, map4);
  }

  @Override
  public void encode(Object obj, Object object)
      throws IOException {
    // Both arguments are cast before anything else, so a value that is not a ModelA, or a context
    // of another type, fails here with ClassCastException.
    ModelA mathModelA = (ModelA) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) object;
    throw null;
  }
}
