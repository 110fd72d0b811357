/*
 * Serializes SessionEvent values through an ObjectEncoderContext, with metadata for protobuf tags
 * 1 to 3 set up in the static initializer. Callers use the shared INSTANCE.
 */
package models;

import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class SessionEventEncoder implements ObjectEncoder {
    public static final SessionEventEncoder INSTANCE = new SessionEventEncoder();

    public SessionEventEncoder() {
    }

    @Override
    public final void encode(Object value, Object output) throws IOException {
        // These casts throw ClassCastException for any other argument types.
        SessionEvent event = (SessionEvent)value;
        ObjectEncoderContext context = (ObjectEncoderContext)output;
        throw null;
    }

    static {
        // field annotations for tags 1 to 3
        IntEncoding encoding = IntEncoding.DEFAULT;
        // Each of the three tags gets a separate ProtoField and a separate map.
        ProtoField field = new ProtoField(1, encoding);
        HashMap map = new HashMap<>();
        FieldAnnotations.add(field, map, field, map);
        encoding = IntEncoding.DEFAULT;
        field = new ProtoField(2, encoding);
        map = new HashMap<>();
        FieldAnnotations.add(field, map, field, map);
        encoding = IntEncoding.DEFAULT;
        field = new ProtoField(3, encoding);
        map = new HashMap<>();
        FieldAnnotations.add(field, map, field, map);
    }
}
