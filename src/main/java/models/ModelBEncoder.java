/*
 * Registers seven protobuf-style field tags once, during class initialization, and exposes a
 * single shared encoder instance. The static block creates a ProtobufTag for each field number 1
 * to 7, each with IntegerEncoding.DEFAULT. It pairs each tag with its own new empty HashMap and
 * passes them to DescriptorProperties.put. The tags are numbered in order and none is skipped.
 */
package models;

import java.io.IOException;
import java.util.HashMap;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

public final class ModelBEncoder implements ObjectEncoder {
  public static final ModelBEncoder INSTANCE = new ModelBEncoder();

  static {
    // Each group of four lines repeats one pattern for the next field number. To add a field, you
    // add one more group with the next number.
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
    IntegerEncoding encoding6 = IntegerEncoding.DEFAULT;
    ProtobufTag tag6 = new ProtobufTag(6, encoding6);
    HashMap map6 = new HashMap<>();
    DescriptorProperties.put(tag6, map6, tag6, map6);
    IntegerEncoding encoding7 = IntegerEncoding.DEFAULT;
    ProtobufTag tag7 = new ProtobufTag(7, encoding7);
    HashMap map7 = new HashMap<>();
    DescriptorProperties.put(tag7, map7, tag7, map7);
  }

  @Override
  public void encode(Object obj, Object object)
      throws IOException {
    // The value is cast to EmptyModelD, so any other value type fails with ClassCastException
    // before the context cast runs.
    EmptyModelD lessonModel = (EmptyModelD) obj;
    ObjectEncoderContext objectEncoderContext = (ObjectEncoderContext) object;
    throw null;
  }

}
