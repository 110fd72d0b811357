/*
 * A final class with no fields or methods, so instances carry nothing beyond identity.
 */
package models;

public final class EmptyModelC {
}
