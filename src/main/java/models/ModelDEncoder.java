/*
 * Registers three protobuf-style field tags, numbered 1 to 3, once during class initialization.
 * Each uses IntegerEncoding.DEFAULT and gets its own new empty HashMap, and each tag and map pair
 * goes to DescriptorProperties.put. The class also exposes a single shared encoder instance for
 * ModelD values.
 */
package models;

import java.io.IOException;
import java.util.HashMap;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

public final class ModelDEncoder implements ObjectEncoder {
  public static final ModelDEncoder INSTANCE = new ModelDEncoder();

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
  }

  @Override
  public void encode(Object obj, Object object)
      throws IOException {
    // Both arguments are cast on entry, so a value of the wrong type or a different context type
    // fails with ClassCastException.
    ModelD teacherModel = (ModelD) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) object;
    throw null;
  }

}
