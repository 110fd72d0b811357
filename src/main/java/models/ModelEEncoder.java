/*
 * Registers five protobuf-style field tags, numbered 1 to 5, once during class initialization.
 * Each tag uses IntegerEncoding.DEFAULT and gets its own new empty HashMap, and each pair goes to
 * DescriptorProperties.put. The class also exposes a single shared encoder instance for ModelE
 * values.
 */
package models;

import java.io.IOException;
import java.util.HashMap;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

public final class ModelEEncoder implements ObjectEncoder {
  public static final ModelEEncoder INSTANCE = new ModelEEncoder();

  static {
    // The field numbers run 1 to 5 in order with none skipped, and each registration gets a
    // separate map instance rather than a shared one.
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
    IntegerEncoding encoding5 = IntegerEncoding.DEFAULT;
    ProtobufTag tag5 = new ProtobufTag(5, encoding5);
    HashMap map5 = new HashMap<>();
    DescriptorProperties.put(tag5, map5, tag5, map5);
  }

  @Override
  public void encode(Object obj, Object object)
      throws IOException {
    // The value is cast to ModelE before the context, so a wrong value type fails with
    // ClassCastException first.
    ModelE someNpeModel = (ModelE) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) object;
    throw null;
  }
}
