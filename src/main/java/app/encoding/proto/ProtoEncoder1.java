/*
 * Shared singleton encoder for Message1. Initializing the class builds tags numbered 1 and 2 with
 * IntEncoding.DEFAULT, and stores each one in its own fresh map through
 * EncoderUtils.registerEncoder. encode takes a Message1 and an ObjectEncoderContext.
 */
package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoders.ObjectEncoder;
import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoder1 implements ObjectEncoder {
 /**
  * Created before the static block below runs, because static initializers execute in textual
  * order.
  */
 public static final ProtoEncoder1 INSTANCE = new ProtoEncoder1();

 static {
  ProtoTag protoTag = new ProtoTag(1, IntEncoding.DEFAULT);
  HashMap map = new HashMap();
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
 }

 @Override
 public final void encode(Object obj, Object reqObj) throws IOException {
  Message1 message1 = (Message1) obj;
  ObjectEncoderContext objectEncoderContext =
    (ObjectEncoderContext) reqObj;
  // always fails with a NullPointerException
  throw null;
 }
}
