/*
 * Base for read-only, random-access lists. The search, equality, hashing, sublist and iterator
 * methods here work only through size() and get(index), which RegularImmutableList and SubList
 * implement. Every mutator throws UnsupportedOperationException. Iteration goes through
 * ImmutableListIterator, and sublists become SubList views or the shared empty list.
 */
package app.util;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

import app.util.c_2;
import app.util.x_2;

public abstract class ImmutableList<E> extends ImmutableCollection<E> implements List<E>, RandomAccess {
    /**
     * One instance serves every empty list: on an empty list next and previous throw, so its
     * cursor never moves from 0.
     */
    public static final UnmodifiableIterator<Object> EMPTY_ITERATOR = new ImmutableListIterator(RegularImmutableList.EMPTY, 0);

    @Deprecated
    public final void add(int index, E element) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final boolean addAll(int index, Collection<? extends E> coll) {
        throw new UnsupportedOperationException();
    }

    /**
     * Writes all elements from offset on and returns the next free slot. Size 3 at offset 2 fills
     * dst[2..4] and returns 5, so dst must be large enough.
     */
    public int copyIntoArray(Object[] dst, int offset) {
        int size = size();

        for (int i = 0; i < size; i++)
            dst[offset + i] = get(i);

        return offset + size;
    }

    public final boolean contains(@NullableDecl Object object) {
        return indexOf(object) >= 0;
    }

    public final boolean equals(@NullableDecl Object o) {
        if (o == this)
            return true;

        if (!(o instanceof List))
            return false;

        List list = (List) o;
        int size = size();

        if (size != list.size())
            return false;

        // Index access is used only when the other list is also RandomAccess; otherwise both lists
        // are walked with iterators.
        if (list instanceof RandomAccess) {
            for (int i = 0; i < size; i++) {
                if (!x_2.j(get(i), list.get(i)))
                    return false;
            }
            return true;
        }

        Iterator iterator = iterator();
        Iterator otherIterator = list.iterator();

        while (iterator.hasNext()) {
            if (!otherIterator.hasNext() || !x_2.j(iterator.next(), otherIterator.next()))
                return false;
        }

        return !otherIterator.hasNext();
    }

    public final int hashCode() {
        int hash = 1;
        int size = size();
        for (int i = 0; i < size; i++) {
            // This is the 31-based formula of List.hashCode, so equal lists of non-null elements
            // hash alike; for [1, 2] it gives (31 + 1) * 31 + 2 = 994.
            hash = hash * 31 + get(i).hashCode();
        }
        return hash;
    }

    public ImmutableList<E> subList(int fromIndex, int toIndex) {
        c_2.c(fromIndex, toIndex, size());
        int length = toIndex - fromIndex;
        // A full-range request returns this list itself, and an empty one returns the shared
        // EMPTY. Otherwise size 5 with (1, 4) gives a SubList with offset 1 and length 3.
        if (length == size())
            return this;
        if (length == 0)
            return (ImmutableList<E>) RegularImmutableList.EMPTY;
        return new SubList(this, fromIndex, length);
    }

    public final int indexOf(@NullableDecl Object o) {
        // Null never matches, so null gives -1 without a scan.
        if (o == null)
            return -1;

        int size = size();
        for (int i = 0; i < size; i++) {
            if (o.equals(get(i)))
                return i;
        }
        return -1;
    }

    public final Iterator iterator() {
        return listIterator(0);
    }

    public final UnmodifiableIterator<E> listIterator(int index) {
        int size = size();

        // index may equal size, which places the cursor after the last element.
        if (index < 0 || index > size)
            throw new IndexOutOfBoundsException(c_2.d(index, size, "index"));

        if (isEmpty())
            return (UnmodifiableIterator<E>) EMPTY_ITERATOR;

        return new ImmutableListIterator(this, index);
    }

    public final int lastIndexOf(@NullableDecl Object o) {
        if (o == null)
            return -1;

        for (int i = size() - 1; i >= 0; i--) {
            if (o.equals(get(i)))
                return i;
        }
        return -1;
    }

    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Deprecated
    public final E remove(int index) {
        throw new UnsupportedOperationException();
    }

    @Deprecated
    public final E set(int index, E element) {
        throw new UnsupportedOperationException();
    }
}
