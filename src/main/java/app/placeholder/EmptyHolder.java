/*
 * Declares an empty class with no fields, constructors or methods.
 */
package app.placeholder;

public class EmptyHolder {
}
