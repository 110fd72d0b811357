/*
 * Final class that declares no fields, constructors or methods at all.
 */
package models;

public final class EmptyHolder {
}
