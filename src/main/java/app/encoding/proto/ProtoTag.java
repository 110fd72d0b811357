/*
 * Gives a field tag plus integer encoding value semantics: equals and hashCode both use exactly
 * those two fields.
 */
package app.encoding.proto;

import java.lang.annotation.Annotation;

/**
 * Runtime instance of the protobuf field annotation, holding the field tag and the integer
 * encoding used for it.
 */
public final class ProtoTag implements Annotation {

    public final int tag;
    public final IntEncoding intEncoding;

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ProtoTag)) {
            return false;
        }
        ProtoTag other = (ProtoTag) o;
        // intEncoding must be non-null, as it is dereferenced here and in hashCode.
        return tag == other.tag && intEncoding.equals(other.intEncoding);
    }

    @Override
    public final int hashCode() {
        // Sums two XOR-mixed parts, wrapping on overflow; for tag 1 the first part is 0xde0d67.
        // Enum hash codes are identity-based, so the result can differ between runs.
        return (tag ^ 0xde0d66) + (intEncoding.hashCode() ^ 0x79ad669e);
    }

    @Override
    public final String toString() {
        return "@com.google.firebase.encoders.proto.Protobuf(tag=" + tag + "intEncoding=" + intEncoding + ")";
    }

    public ProtoTag(int tag, IntEncoding intEncoding) {
        this.tag = tag;
        this.intEncoding = intEncoding;
    }

    @Override
    public final Class<? extends Annotation> annotationType() {
        return ProtoTag.class;
    }
}
