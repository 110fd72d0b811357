/*
 * Provides a shared ObjectEncoder for ArchivePlaybackController and, on class initialization,
 * registers field tags 1 to 3 with DEFAULT integer encoding, each with a fresh empty property map,
 * through ProtoFieldProperties.put.
 */
package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoderF implements ObjectEncoder<ArchivePlaybackController> {

    /**
     * Assigned before the tag setup, because static initializers run in source order.
     */
    public static final ProtoEncoderF INSTANCE = new ProtoEncoderF();

    // Property maps of the field tags
    static {
        ProtoTag tag1 = new ProtoTag(1, IntEncoding.DEFAULT);
        // Each tag gets its own map object, so no map is shared.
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
    public final void encode(ArchivePlaybackController playbackController, ObjectEncoderContext writerContext) throws IOException {
        throw null;
    }
}
