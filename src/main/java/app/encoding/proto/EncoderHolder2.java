/*
 * Empty final class with a public no-argument constructor and no state.
 */
package app.encoding.proto;

public final class EncoderHolder2 {
 public EncoderHolder2() {
 }
}
