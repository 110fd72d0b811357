/*
 * Defines a final class with an empty body and no state.
 */
package app.encoding.proto;

public final class ReservedE6 {}
