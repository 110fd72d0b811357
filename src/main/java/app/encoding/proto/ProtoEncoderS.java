/*
 * Provides a shared ObjectEncoder for ShapeRecord and, at class initialization, registers field
 * tags 1 to 3 with DEFAULT integer encoding, each with its own empty property map, via
 * ProtoFieldProperties.put.
 */
package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoderS implements ObjectEncoder<ShapeRecord> {

    /**
     * Set before the static block, since static initializers run top to bottom.
     */
    public static final ProtoEncoderS INSTANCE = new ProtoEncoderS();

    // Property maps of the field tags
    static {
        ProtoTag tag1 = new ProtoTag(1, IntEncoding.DEFAULT);
        // Distinct map objects per tag keep their properties apart.
        HashMap properties1 = new HashMap<>();
        ProtoFieldProperties.put(tag1, properties1, tag1, properties1);
        ProtoTag tag2 = new ProtoTag(2, IntEncoding.DEFAULT);
        HashMap properties2 = new HashMap<>();
        ProtoFieldProperties.put(tag2, properties2, tag2, properties2);
        ProtoTag tag3 = new ProtoTag(3, IntEncoding.DEFAULT);
        HashMap properties3 = new HashMap<>();
        ProtoFieldProperties.put(tag3, properties3, tag3, properties3);
    }

    @Override
    public final void encode(ShapeRecord record, ObjectEncoderContext objectEncoderContext) throws IOException {
        throw null;
    }
}
