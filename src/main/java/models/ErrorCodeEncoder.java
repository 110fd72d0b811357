/*
 * Writes an ErrorInfo's code into an ObjectEncoderContext under a single key. That key is named
 * errorCode, tagged as protobuf field 1 and built once during class loading.
 */
package models;

import com.google.firebase.encoders.ObjectEncoderContext;

import encoding.EncodingWriter;
import encoding.ObjectEncoder;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.util.HashMap;

public final class ErrorCodeEncoder implements ObjectEncoder {
    public static final ErrorCodeEncoder INSTANCE = new ErrorCodeEncoder();
    public static final EncodingWriter ERROR_CODE_KEY;

    public ErrorCodeEncoder() {
    }

    @Override
    public final void encode(Object err, Object ctx) throws IOException {
        ErrorInfo error = (ErrorInfo) err;
        ObjectEncoderContext context = (ObjectEncoderContext) ctx;
        // The key is already assigned here, since static initialization completes before any
        // caller can run encode. A wrong argument type throws ClassCastException.
        context.add(ERROR_CODE_KEY, error.code);
    }

    static {
        IntEncoding encoding = IntEncoding.DEFAULT;
        Annotation annotation = new ProtoField(1, encoding);
        HashMap map = new HashMap<>();
        // The map is keyed by the annotation's type and holds the tag-1 ProtoField.
        map.put(annotation.annotationType(), annotation);
        ERROR_CODE_KEY = new EncodingWriter("errorCode", AnnotationMaps.of(map), null);
    }
}
