/*
 * Static helper that stores a tag in a map under the ProtoTag.class key, after checking that a
 * separate tag argument is not null.
 */
package app.encoding.proto;

import java.util.Collections;
import java.util.HashMap;
import java.util.Objects;

public final class EncoderUtils {
 public static void registerEncoder(
   ProtoTag deprecatedTag,
   HashMap propertyMap,
   ProtoTag tag,
   HashMap fieldEncoders) {
  Objects.requireNonNull(deprecatedTag);
  // Keyed by the class object, so the map holds one tag at a time, and a second call on the same
  // map replaces the earlier tag.
  propertyMap.put(ProtoTag.class, tag);
  Collections.unmodifiableMap(new HashMap<>(fieldEncoders));
 }
}
