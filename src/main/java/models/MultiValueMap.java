/*
 * A multimap variant whose per-key lookup returns the values as a List.
 */
package models;

import java.util.List;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public interface MultiValueMap<K, V>
        extends MultimapBase<K, V> {

    List<V> getValues(@NullableDecl K key);
}
