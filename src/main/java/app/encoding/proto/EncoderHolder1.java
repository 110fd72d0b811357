/*
 * Empty final class with a public no-argument constructor and no state.
 */
package app.encoding.proto;

public final class EncoderHolder1 {
 public EncoderHolder1() {
 }
}
