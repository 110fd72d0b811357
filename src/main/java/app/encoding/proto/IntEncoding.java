/*
 * Lists the three integer encodings a ProtoTag can carry per field.
 */
package app.encoding.proto;

public enum IntEncoding {
    DEFAULT, SIGNED, FIXED
}
