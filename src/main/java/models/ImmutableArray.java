/*
 * Read-only list backed by an array. Only the first count slots are live, and size, get,
 * copyIntoArray and the internal bounds all stop at count.
 */
package models;

import java.util.Objects;

public final class ImmutableArray<E> extends ImmutableCollection<E> {
    public final transient Object[] elements;
    public final transient int count;
    /**
     * Shared empty instance over a zero-length array.
     */
    public static final ImmutableCollection<Object> EMPTY = new ImmutableArray<>(new Object[0], 0);

    public ImmutableArray(Object[] o, int a) {
        this.elements = o;
        this.count = a;
    }

    @Override
    public final int copyIntoArray(Object[] o, int a) {
        // Copies the live slots into o starting at a and returns the next free position. With
        // count 3 and a equal to 2, elements fill slots 2 to 4 and 5 is returned.
        System.arraycopy(this.elements, 0, o, a, this.count);
        return a + this.count;
    }

    @Override
    public final E get(int index) {
        // The index is checked against count, not the array length. A null slot fails
        // requireNonNull.
        IndexChecks.checkIndex(index, this.count, "index");
        Object element = this.elements[index];
        Objects.requireNonNull(element);
        return (E)element;
    }

    @Override
    public final int internalArrayEnd() {
        return this.count;
    }

    @Override
    public final int internalArrayStart() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.elements;
    }

    @Override
    public final int size() {
        return this.count;
    }
}
