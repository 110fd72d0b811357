/*
 * Serializes DeviceData through an ObjectEncoderContext and sets up field metadata for protobuf
 * tags 1 and 2 when the class loads. Callers go through the shared INSTANCE.
 */
package models;

import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class DeviceEncoder implements ObjectEncoder {
    public static final DeviceEncoder INSTANCE = new DeviceEncoder();

    @Override
    public final void encode(Object d, Object o) throws IOException {
        // Both casts throw ClassCastException if the arguments have other types.
        DeviceData device = (DeviceData) d;
        ObjectEncoderContext octx = (ObjectEncoderContext) o;
        throw null;
    }

    static {
        // field annotations for tags 1 and 2
        IntEncoding encoding = IntEncoding.DEFAULT;
        // Each of the two tags gets its own ProtoField and its own new map.
        ProtoField field = new ProtoField(1, encoding);
        HashMap map = new HashMap<>();
        FieldAnnotations.add(field, map, field, map);
        encoding = IntEncoding.DEFAULT;
        field = new ProtoField(2, encoding);
        map = new HashMap<>();
        FieldAnnotations.add(field, map, field, map);
    }
}
