/*
 * Final type with overridden equals and hashCode, encoded by ProtoEncoderD0.
 */
package app.encoding.proto;

public final class DateUtils {

    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
