/*
 * ListIterator over a NestedList that forwards each call to the delegate's own list iterator,
 * calling refreshIfEmpty first. Inserting through it increments the ListOwner's modification
 * count. It also links the list to its parent when the list was empty before the insert.
 */
package models;

import java.util.List;
import java.util.ListIterator;

public final class WrappedListIterator extends ListWrapperBase implements ListIterator {

    public final NestedList owner;

    public WrappedListIterator(NestedList nestedList, int a) {
        // Starts the delegate iterator at position a of the nested list's delegate.
        super(nestedList, ((List)nestedList.delegate).listIterator(a));
        this.owner = nestedList;
    }

    public WrappedListIterator(NestedList list) {
        super(list);
        this.owner = list;
    }

    @Override
    public final void add(Object o) {
        // Emptiness is read before the refresh and the insert, so the parent link is based on the
        // list's state before the insert.
        boolean wasEmpty = this.owner.isEmpty();
        this.refreshIfEmpty();
        ((ListIterator)this.delegateIterator).add(o);
        ListOwner.incrementModCount(this.owner.owner);
        if (wasEmpty) {
            this.owner.addToParent();
        }

    }

    @Override
    public final boolean hasPrevious() {
        this.refreshIfEmpty();
        return ((ListIterator)this.delegateIterator).hasPrevious();
    }

    @Override
    public final int nextIndex() {
        this.refreshIfEmpty();
        return ((ListIterator)this.delegateIterator).nextIndex();
    }

    @Override
    public final Object previous() {
        this.refreshIfEmpty();
        return ((ListIterator)this.delegateIterator).previous();
    }

    @Override
    public final int previousIndex() {
        this.refreshIfEmpty();
        return ((ListIterator)this.delegateIterator).previousIndex();
    }

    @Override
    public final void set(Object o) {
        // Replacing the last returned element changes no counts, so the owner is not updated.
        this.refreshIfEmpty();
        ((ListIterator)this.delegateIterator).set(o);
    }
}
