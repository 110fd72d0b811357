/*
 * Declares a final class with an empty body and no members.
 */
package app.encoding.proto;

public final class ReservedC6 {}
