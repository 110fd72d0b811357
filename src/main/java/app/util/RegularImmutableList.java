/*
 * ImmutableList backed by an array whose first length slots hold the elements; it is the root of
 * the offset chain, starting at 0 and ending at length.
 */
package app.util;

import app.util.c_2;

public final class RegularImmutableList<E> extends ImmutableList<E>
{
    public static final ImmutableList<Object> EMPTY;
    public final transient Object[] array;
    /**
     * Element count; get checks indexes against it rather than against array.length.
     */
    public final transient int length;
    
    static {
        EMPTY = new RegularImmutableList(new Object[0], 0);
    }

    public RegularImmutableList(final Object[] array, final int length) {
        this.array = array;
        this.length = length;
    }

    @Override
    public final int copyIntoArray(final Object[] dst, final int offset) {
        // Copies exactly length elements in one System.arraycopy call instead of the base class's
        // get loop.
        System.arraycopy(this.array, 0, dst, offset, this.length);
        return offset + this.length;
    }

    @Override
    public final E get(final int index) {
        c_2.a(index, this.length, "index");
        return (E) this.array[index];
    }

    @Override
    public final int endOffset() {
        return this.length;
    }

    @Override
    public final int startOffset() {
        return 0;
    }

    @Override
    public final Object[] internalArray() {
        return this.array;
    }

    @Override
    public final int size() {
        return this.length;
    }
}
