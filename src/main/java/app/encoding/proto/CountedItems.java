/*
 * Exposes how many items something holds through a single int accessor.
 */
package app.encoding.proto;

public interface CountedItems {

    int count();
}
