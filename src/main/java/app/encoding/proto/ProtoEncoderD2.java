/*
 * Provides a shared ObjectEncoder for VectorRecordA and, once at class initialization, registers
 * nine field tags numbered 1 to 9, all with DEFAULT integer encoding, each paired with a newly
 * created empty property map through ProtoFieldProperties.put.
 */
package app.encoding.proto;

import com.google.firebase.encoders.ObjectEncoderContext;
import encoding.ObjectEncoder;

import java.io.IOException;
import java.util.HashMap;

public final class ProtoEncoderD2 implements ObjectEncoder<VectorRecordA> {

    /**
     * Created before the static block, because Java runs static initializers in source order; the
     * registrations run once per class loader.
     */
    public static final ProtoEncoderD2 INSTANCE = new ProtoEncoderD2();

    // Property maps of the field tags
    static {
        // Every triple follows one pattern: build the tag, build its own map, pass both to put;
        // numbering is consecutive with no gaps.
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
        ProtoTag tag5 = new ProtoTag(5, IntEncoding.DEFAULT);
        HashMap properties5 = new HashMap<>();
        ProtoFieldProperties.put(tag5, properties5, tag5, properties5);
        ProtoTag tag6 = new ProtoTag(6, IntEncoding.DEFAULT);
        HashMap properties6 = new HashMap<>();
        ProtoFieldProperties.put(tag6, properties6, tag6, properties6);
        ProtoTag tag7 = new ProtoTag(7, IntEncoding.DEFAULT);
        HashMap properties7 = new HashMap<>();
        ProtoFieldProperties.put(tag7, properties7, tag7, properties7);
        ProtoTag tag8 = new ProtoTag(8, IntEncoding.DEFAULT);
        HashMap properties8 = new HashMap<>();
        ProtoFieldProperties.put(tag8, properties8, tag8, properties8);
        // Tag 9 is the last; another field would need tag 10 and a separate map, since reusing a
        // map object would link two tags.
        ProtoTag tag9 = new ProtoTag(9, IntEncoding.DEFAULT);
        HashMap properties9 = new HashMap<>();
        ProtoFieldProperties.put(tag9, properties9, tag9, properties9);
    }

    @Override
    public final void encode(VectorRecordA id, ObjectEncoderContext objectEncoderContext) throws IOException {
        throw null;
    }
}
