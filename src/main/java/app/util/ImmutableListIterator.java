/*
 * Walks an ImmutableList in both directions with a cursor that sits between elements: next reads
 * at the cursor and then advances, while previous steps back and then reads.
 */
package app.util;

import java.util.NoSuchElementException;

import app.util.c_2;

public final class ImmutableListIterator extends UnmodifiableIterator {
    public final int size;

    public int cursor;

    public final ImmutableList list;

    public ImmutableListIterator(ImmutableList list, int index) {
        // Size is read once here; hasNext and hasPrevious compare against this copy.
        int size = list.size();
        if (index < 0 || index > size) {
            throw new IndexOutOfBoundsException(c_2.d(index, size, "index"));
        }
        this.size = size;
        cursor = index;
        this.list = list;
    }

    public final boolean hasNext() {
        return cursor < size;
    }

    public final boolean hasPrevious() {
        return cursor > 0;
    }

    public final Object next() {
        if (!hasNext()) {
            throw new NoSuchElementException();
        }
        return list.get(cursor++);
    }

    public final int nextIndex() {
        return cursor;
    }

    public final Object previous() {
        if (!hasPrevious()) {
            throw new NoSuchElementException();
        }
        // With cursor 3 on a 3-element list, previous returns element 2 and leaves the cursor at
        // 2.
        return list.get(--cursor);
    }

    public final int previousIndex() {
        return cursor - 1;
    }
}
