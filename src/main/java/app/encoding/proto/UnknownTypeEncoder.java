package app.encoding.proto;

import com.google.firebase.encoders.EncodingException;
import com.google.firebase.encoders.ObjectEncoderContext;
import encoders.ObjectEncoder;

/**
 * Fallback encoder whose encode throws EncodingException naming the canonical class of the object
 * it was given.
 */
public final class UnknownTypeEncoder implements ObjectEncoder {
 public static final UnknownTypeEncoder INSTANCE = new UnknownTypeEncoder();

 @Override
 public final void encode(Object obj, Object reqObj) {
  ObjectEncoderContext context = (ObjectEncoderContext) reqObj;
  int requestState = RequestState.CURRENT_REQUEST_STATE;
  // For example, an ArrayList gives "Couldn't find encoder for type java.util.ArrayList". A null
  // obj throws NullPointerException here.
  throw new EncodingException(new StringBuilder(
    "Couldn't find encoder for type ")
    .append(obj.getClass().getCanonicalName()).toString()
  );
 }
}
