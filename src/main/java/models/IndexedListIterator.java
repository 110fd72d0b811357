/*
 * A bidirectional iterator over an ImmutableCollection that uses a cursor between elements. The
 * cursor runs from 0 to a size recorded at construction, and next and previous move it through
 * list.get.
 */
package models;

import java.util.NoSuchElementException;

public final class IndexedListIterator extends ListIteratorBase {
  public final int size;
  public int position;
  public final ImmutableCollection list;

  public IndexedListIterator(ImmutableCollection list, int position) {
    int size = list.size();
    // The cursor may equal size, which starts iteration at the end, for example so that only
    // previous is usable.
    if (position < 0 || position > size) {
      throw new IndexOutOfBoundsException(ArrayUtils.badPositionIndex(position, size, "index"));
    }
    // Size is recorded once, and hasNext compares against this stored value rather than calling
    // list.size again.
    this.size = size;
    this.position = position;
    this.list = list;
  }
  @Override
  public final boolean hasNext() {
    return position < size;
  }

  @Override
  public final boolean hasPrevious() {
    return position > 0;
  }

  @Override
  public Object next() {
    if (!hasNext()) {
      throw new NoSuchElementException();
    }
    // Post-increment returns the element under the cursor and then advances. Because previous
    // pre-decrements, a call to next followed by a call to previous returns the same element.
    return list.get(position++);
  }

  @Override
  public int nextIndex() {
    return position;
  }

  @Override
  public Object previous() {
    if (!hasPrevious()) {
      throw new NoSuchElementException();
    }
    return list.get(--position);
  }

  @Override
  public final int previousIndex() {
    // Returns -1 when the cursor is at the start.
    return position - 1;
  }
}
