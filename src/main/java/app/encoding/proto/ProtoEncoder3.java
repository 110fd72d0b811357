package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoders.ObjectEncoder;
import java.io.IOException;
import java.util.HashMap;

/**
 * Shared singleton encoder for Message3. Initializing the class builds tags numbered 1, 2 and 3
 * with IntEncoding.DEFAULT and passes each to EncoderUtils.registerEncoder with its own new map.
 * encode casts its arguments to Message3 and ObjectEncoderContext.
 */
public final class ProtoEncoder3 implements ObjectEncoder {
 public static final ProtoEncoder3 INSTANCE = new ProtoEncoder3();

 static {
  ProtoTag protoTag = new ProtoTag(1, IntEncoding.DEFAULT);
  HashMap map = new HashMap();
  // Separate maps keep the tags apart, because each map holds a single ProtoTag.class entry.
  EncoderUtils.registerEncoder(
    protoTag,
    map,
    protoTag,
    map);

  ProtoTag protoTag1 = new ProtoTag(2, IntEncoding.DEFAULT);
  HashMap map1 = new HashMap();
  EncoderUtils.registerEncoder(
    protoTag1,
    map1,
    protoTag1,
    map1);

  ProtoTag protoTag2 = new ProtoTag(3, IntEncoding.DEFAULT);
  HashMap map2 = new HashMap();
  EncoderUtils.registerEncoder(
    protoTag2,
    map2,
    protoTag2,
    map2);
 }

 @Override
 public final void encode(Object obj, Object reqObj) throws IOException {
  // An argument of the wrong type raises ClassCastException at these casts.
  Message3 message3 = (Message3) obj;
  ObjectEncoderContext objectEncoderContext =
    (ObjectEncoderContext) reqObj;
  // always fails with a NullPointerException
  throw null;
 }
}
