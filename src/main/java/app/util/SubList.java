/*
 * View of length elements of a parent ImmutableList, starting at offset; reads are forwarded to
 * the parent with the offset added.
 */
package app.util;

import app.util.c_2;

public final class SubList extends ImmutableList {
    public final ImmutableList parent;
    public final transient int offset;
    public final transient int length;

    public SubList(ImmutableList list, int index, int fromIndex) {
        parent = list;
        offset = index;
        length = fromIndex;
    }

    public final Object get(int index) {
        c_2.a(index, length, "index");
        return parent.get(index + offset);
    }

    public final ImmutableList subList(int fromIndex, int toIndex) {
        c_2.c(fromIndex, toIndex, length);
        ImmutableList list = parent;
        int index = offset;
        // Translates to parent indexes so nested sublists are not chained: offset 2 with
        // subList(1, 3) asks the parent for (3, 5).
        return list.subList(fromIndex + index, toIndex + index);
    }

    public final int endOffset() {
        return parent.startOffset() + offset + length;
    }

    public final int startOffset() {
        // Offsets add up through the parents, so they index into internalArray.
        return parent.startOffset() + offset;
    }

    public final Object[] internalArray() {
        return parent.internalArray();
    }

    public final int size() {
        return length;
    }
}
