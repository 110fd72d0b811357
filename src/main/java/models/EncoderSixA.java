/*
 * Exposes a shared ObjectEncoder for EqualityStubT1 values. When the class is initialised, the
 * static block creates five FieldTag objects numbered 1 to 5, each with IntEncoding.DEFAULT, and
 * passes each one to TagHelper.putTag along with its own new HashMap.
 */
package models;

import java.io.IOException;
import java.util.HashMap;

import encoding.ObjectEncoder;

public final class EncoderSixA implements ObjectEncoder {
    /**
     * A public shared instance; the class has no instance fields, so one object can serve every
     * caller.
     */
    public static final EncoderSixA INSTANCE = new EncoderSixA();

    // Registers the field tags used by this encoder.
    static {
        FieldTag tag1 = new FieldTag(1, IntEncoding.DEFAULT);
        HashMap map1 = new HashMap<>();
        TagHelper.putTag(tag1, map1, tag1, map1);
        FieldTag tag2 = new FieldTag(2, IntEncoding.DEFAULT);
        HashMap map2 = new HashMap<>();
        TagHelper.putTag(tag2, map2, tag2, map2);
        FieldTag tag3 = new FieldTag(3, IntEncoding.DEFAULT);
        HashMap map3 = new HashMap<>();
        TagHelper.putTag(tag3, map3, tag3, map3);
        FieldTag tag4 = new FieldTag(4, IntEncoding.DEFAULT);
        HashMap map4 = new HashMap<>();
        TagHelper.putTag(tag4, map4, tag4, map4);
        FieldTag tag5 = new FieldTag(5, IntEncoding.DEFAULT);
        HashMap map5 = new HashMap<>();
        TagHelper.putTag(tag5, map5, tag5, map5);
    }

    /**
     * Both arguments are cast on entry, so a value that is not an EqualityStubT1 fails with
     * ClassCastException.
     */
    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        EqualityStubT1 equalityStubT1 = (EqualityStubT1) obj;
        com.google.firebase.encoders.ObjectEncoderContext encoderContext = (com.google.firebase.encoders.ObjectEncoderContext) obj2;
        throw null;
    }
}
