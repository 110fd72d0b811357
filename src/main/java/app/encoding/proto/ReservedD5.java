/*
 * Declares a final class whose body is empty, holding no state.
 */
package app.encoding.proto;

public final class ReservedD5 {}
