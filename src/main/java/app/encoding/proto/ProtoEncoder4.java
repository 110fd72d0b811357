package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoders.ObjectEncoder;
import java.io.IOException;
import java.util.HashMap;

/**
 * Shared singleton encoder for Message4. Initializing the class runs seven registrations, for tags
 * numbered 1 through 7, all with IntEncoding.DEFAULT. Each registration creates a fresh map, and
 * EncoderUtils.registerEncoder stores the tag there under the ProtoTag.class key. encode casts its
 * first argument to Message4 and its second to ObjectEncoderContext.
 */
public final class ProtoEncoder4 implements ObjectEncoder {
 /**
  * Initialized before the static block, since static members run in source order, once per class
  * load.
  */
 public static final ProtoEncoder4 INSTANCE = new ProtoEncoder4();

 static {
  ProtoTag protoTag = new ProtoTag(1, IntEncoding.DEFAULT);
  HashMap map = new HashMap();
  // For example, map ends here as {ProtoTag.class -> ProtoTag(1, DEFAULT)}, and map6 below ends
  // with the tag numbered 7.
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

  ProtoTag protoTag3 = new ProtoTag(4, IntEncoding.DEFAULT);
  HashMap map3 = new HashMap();
  EncoderUtils.registerEncoder(
    protoTag3,
    map3,
    protoTag3,
    map3);

  ProtoTag protoTag4 = new ProtoTag(5, IntEncoding.DEFAULT);
  HashMap map4 = new HashMap();
  EncoderUtils.registerEncoder(
    protoTag4,
    map4,
    protoTag4,
    map4);

  ProtoTag protoTag5 = new ProtoTag(6, IntEncoding.DEFAULT);
  HashMap map5 = new HashMap();
  EncoderUtils.registerEncoder(
    protoTag5,
    map5,
    protoTag5,
    map5);

  ProtoTag protoTag6 = new ProtoTag(7, IntEncoding.DEFAULT);
  HashMap map6 = new HashMap();
  EncoderUtils.registerEncoder(
    protoTag6,
    map6,
    protoTag6,
    map6);
 }

 @Override
 public final void encode(Object obj, Object
  reqObj) throws IOException {
  // A mismatched argument type fails here with ClassCastException, while null passes both casts.
  Message4 message4   = (Message4) obj;
  ObjectEncoderContext context
   = (ObjectEncoderContext) reqObj;
  // always fails with a NullPointerException
  throw null;
 }
}
