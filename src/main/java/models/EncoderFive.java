/*
 * Exposes a shared ObjectEncoder for ValueHolderG values. When the class is initialised, the
 * static block creates FieldTag objects numbered 1 to 3, each with IntEncoding.DEFAULT, and passes
 * each one to TagHelper.putTag along with its own new HashMap.
 */
package models;

import java.io.IOException;
import java.util.HashMap;

import encoding.ObjectEncoder;

public final class EncoderFive implements ObjectEncoder {
    public static final EncoderFive INSTANCE = new EncoderFive();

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
    }

    /**
     * Both arguments are cast on entry, so a value that is not a ValueHolderG fails with
     * ClassCastException.
     */
    @Override
    public final void encode(Object obj, Object obj2) throws IOException {
        ValueHolderG valueHolderG = (ValueHolderG) obj;
        com.google.firebase.encoders.ObjectEncoderContext encoderContext = (com.google.firebase.encoders.ObjectEncoderContext) obj2;
        throw null;
    }
}
