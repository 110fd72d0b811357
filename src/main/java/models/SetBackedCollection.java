/*
 * Collection subtype that adds a keySet accessor returning a Set of the element type.
 */
package models;

import java.util.Collection;
import java.util.Set;

public interface SetBackedCollection<E> extends Collection<E> {
    Set<E> keySet();
}
