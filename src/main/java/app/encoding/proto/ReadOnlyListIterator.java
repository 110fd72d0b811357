package app.encoding.proto;

import java.util.Iterator;
import java.util.ListIterator;

/**
 * Base for list iterators that only move. Subclasses supply the navigation methods, while the
 * final mutators throw UnsupportedOperationException and cannot be overridden.
 */
public abstract class ReadOnlyListIterator<E>
 implements ListIterator<E>, Iterator<E> {
 @Override
 @Deprecated
 public final void add(E e) {
  throw new UnsupportedOperationException();
 }

 @Override
 @Deprecated
 public final void set(E e) {
  throw new UnsupportedOperationException();
 }

 @Override
 public final void remove() {
  throw new UnsupportedOperationException();
 }
}
