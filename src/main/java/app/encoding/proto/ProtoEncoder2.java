package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoders.ObjectEncoder;
import java.io.IOException;
import java.util.HashMap;

/**
 * Shared singleton encoder for Message2. Initializing the class registers one tag, numbered 1 with
 * IntEncoding.DEFAULT, in a fresh map.
 */
public final class ProtoEncoder2 implements ObjectEncoder {
 public static final ProtoEncoder2 INSTANCE = new ProtoEncoder2();

 static {
  ProtoTag protoTag = new ProtoTag(1, IntEncoding.DEFAULT);
  HashMap map = new HashMap();
  // The same tag and map fill both parameter pairs, so the map ends as {ProtoTag.class -> tag 1}.
  EncoderUtils.registerEncoder(
    protoTag,
    map,
    protoTag,
    map);
 }

 @Override
 public final void encode(Object obj, Object reqObj) throws IOException {
  Message2 message2 = (Message2) obj;
  ObjectEncoderContext objectEncoderContext =
    (ObjectEncoderContext) reqObj;
  // always fails with a NullPointerException
  throw null;
 }
}
