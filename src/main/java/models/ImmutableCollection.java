/*
 * Supplies read-only List behaviour for indexed immutable sequences. Subclasses provide size and
 * get, and every query, comparison, hash, copy, sublist and iterator here is built from those two
 * calls. Every mutator that takes an index throws UnsupportedOperationException.
 */
package models;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

import javax.annotation.CheckForNull;

public abstract class ImmutableCollection<E> extends ImmutableBase<E> implements List<E>, RandomAccess {
    /**
     * A shared iterator over ImmutableArray.EMPTY, which listIterator returns for any empty list
     * instead of allocating a new one.
     */
    public static final ListIteratorBase<Object> EMPTY_ITERATOR = new IndexedListIterator(ImmutableArray.EMPTY, 0);

    @Override // java.util.List
    @Deprecated
    public final void add(int i, E e10) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.List
    @Deprecated
    public final boolean addAll(int i, Collection<? extends E> collection) {
        throw new UnsupportedOperationException();
    }

    /**
     * Copies the elements into objArr starting at offset i and returns the next free offset; with
     * size 3 and i 2 it fills slots 2 to 4 and returns 5. The array must have room, or an
     * ArrayIndexOutOfBoundsException stops the copy partway.
     */
    @Override // models.ImmutableBase
    public int copyInto(Object[] objArr, int i) {
        int size = size();
        for (int i10 = 0; i10 < size; i10++) {
            objArr[i + i10] = get(i10);
        }
        return i + size;
    }

    @Override // java.util.Collection, java.util.List
    public final boolean contains(@CheckForNull Object obj) {
        return indexOf(obj) >= 0;
    }

    /**
     * Lists of different sizes are rejected before any element is compared. A RandomAccess
     * argument is compared by index, and any other list by walking both iterators in step, using
     * EqualityHelper.equal on each pair.
     */
    @Override // java.util.Collection, java.util.List
    public final boolean equals(@CheckForNull Object obj) {
        if (obj == this) {
            return true;
        }
        if (obj instanceof List) {
            List list = (List) obj;
            if (size() == list.size()) {
                if (list instanceof RandomAccess) {
                    int size2 = size();
                    for (int i10 = 0; i10 < size2; i10++) {
                        if (!EqualityHelper.equal(get(i10), list.get(i10))) {
                            return false;
                        }
                    }
                    return true;
                }
                Iterator it = iterator();
                Iterator it2 = list.iterator();
                while (it.hasNext() && it2.hasNext()) {
                    if (!EqualityHelper.equal(it.next(), it2.next())) {
                        return false;
                    }
                }
                return !it.hasNext() && !it2.hasNext();
            }
        }
        return false;
    }

    @Override
    public final ListIteratorBase listIteratorStart() {
        return listIterator(0);
    }

    /**
     * Uses the List hash formula starting from 1, so for elements a and b the result is 31 * (31 +
     * a.hashCode()) + b.hashCode(). Every element is dereferenced, so no element may be null.
     */
    @Override // java.util.Collection, java.util.List
    public final int hashCode() {
        int size = size();
        int i10 = 1;
        for (int i11 = 0; i11 < size; i11++) {
            i10 = (i10 * 31) + get(i11).hashCode();
        }
        return i10;
    }

    /**
     * A null argument returns -1 without a scan; otherwise the result is the first index whose
     * element the argument equals.
     */
    @Override // java.util.List
    public final int indexOf(@CheckForNull Object obj) {
        if (obj == null) {
            return -1;
        }
        int size = size();
        for (int i10 = 0; i10 < size; i10++) {
            if (obj.equals(get(i10))) {
                return i10;
            }
        }
        return -1;
    }

    @Override // java.lang.Iterable, java.util.List
    public final Iterator iterator() {
        return listIterator(0);
    }

    /**
     * A full-range request returns this list and an empty range returns the shared EMPTY array.
     * Otherwise SubList is given the start and the length, so subList(1, 4) on five elements
     * becomes SubList(this, 1, 3).
     */
    @Override // java.util.List
    public ImmutableCollection<E> subList(int i10, int i11) {
        ArrayUtils.checkPositionIndexes(i10, i11, size());
        int i12 = i11 - i10;
        if (i12 == size()) {
            return this;
        }
        if (i12 == 0) {
            return (ImmutableCollection<E>) ImmutableArray.EMPTY;
        }
        return new SubList(this, i10, i12);
    }

    /**
     * Accepts positions from 0 through size inclusive, because a list iterator may start after the
     * last element.
     */
    @Override // java.util.List
    public final ListIteratorBase<E> listIterator(int i10) {
        int size = size();
        if (i10 < 0 || i10 > size) {
            throw new IndexOutOfBoundsException(ArrayUtils.badPositionIndex(i10, size, "index"));
        }
        return isEmpty() ? (ListIteratorBase<E>) EMPTY_ITERATOR : new IndexedListIterator(this, i10);
    }

    @Override // java.util.List
    public final int lastIndexOf(@CheckForNull Object obj) {
        if (obj == null) {
            return -1;
        }
        for (int size = size() - 1; size >= 0; size--) {
            if (obj.equals(get(size))) {
                return size;
            }
        }
        return -1;
    }

    @Override // java.util.List
    public final ListIterator listIterator() {
        return listIterator(0);
    }

    @Override // java.util.List
    @Deprecated
    public final E remove(int i) {
        throw new UnsupportedOperationException();
    }

    @Override // java.util.List
    @Deprecated
    public final E set(int i, E e10) {
        throw new UnsupportedOperationException();
    }
}
