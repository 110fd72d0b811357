/*
 * Provides a shared ObjectEncoder for ExtraRecordA and, when the class initializes, registers four
 * field tags numbered 1 to 4, all with DEFAULT integer encoding, each given its own empty property
 * map via ProtoFieldProperties.put.
 */
package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoderE2 implements ObjectEncoder<ExtraRecordA> {

    /**
     * Assigned before the static block, as static initializers run in source order.
     */
    public static final ProtoEncoderE2 INSTANCE = new ProtoEncoderE2();

    // Property maps of the field tags
    static {
        // Tag, map and put repeat per field; numbers stay consecutive, and each map is a separate
        // object so no two tags share one.
        ProtoTag tag1 = new ProtoTag(1, IntEncoding.DEFAULT);
        HashMap properties1 = new HashMap<>();
        ProtoFieldProperties.put(tag1, properties1, tag1, properties1);
        ProtoTag tag2 = new ProtoTag(2, IntEncoding.DEFAULT);
        HashMap properties2 = new HashMap<>();
        ProtoFieldProperties.put(tag2, properties2, tag2, properties2);
        ProtoTag tag3 = new ProtoTag(3, IntEncoding.DEFAULT);
        HashMap properties3 = new HashMap<>();
        ProtoFieldProperties.put(tag3, properties3, tag3, properties3);
        ProtoTag tag4 = new ProtoTag(4, IntEncoding.DEFAULT);
        HashMap properties4 = new HashMap<>();
        ProtoFieldProperties.put(tag4, properties4, tag4, properties4);
    }

    @Override
    public final void encode(ExtraRecordA handler, ObjectEncoderContext objectEncoderContext) throws IOException {
        throw null;
    }
}
