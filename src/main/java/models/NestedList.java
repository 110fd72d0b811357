/*
 * List view over a delegate list owned by a ListOwner, which keeps the owner's size count and the
 * view's parent link in step with structural changes. Reads call refreshIfEmpty first. Additions
 * report the growth to the owner and call addToParent when the view goes from empty to non-empty.
 * Removal decrements the owner's size and then calls removeIfEmpty. Sublists and
 * WrappedListIterator instances share the same owner and key.
 */
package models;

import java.util.Collection;
import java.util.List;
import java.util.ListIterator;
import java.util.RandomAccess;

public class NestedList extends AbstractListWrapper implements List {

    public final ListOwner owner;

    public NestedList(ListOwner ow, Object k, List denom, AbstractListWrapper anc) {
        super(ow, k, denom, anc);
        this.owner = ow;
    }

    @Override
    public final void add(int a, Object o) {
        this.refreshIfEmpty();
        // Taken after the refresh and before the insert, so addToParent runs only when the view
        // goes from empty to non-empty.
        boolean wasEmpty = this.delegate.isEmpty();
        ((List)this.delegate).add(a, o);
        ListOwner.adjustSize(this.owner, 1);
        if (wasEmpty) {
            this.addToParent();
        }

    }

    @Override
    public final boolean addAll(int a, Collection c) {
        // An empty collection returns false at once, with no delegate call and no owner update.
        if (c.isEmpty()) {
            return false;
        } else {
            int oldSize = this.size();
            boolean changed = ((List)this.delegate).addAll(a, c);
            if (changed) {
                int newSize = this.delegate.size();
                // The owner is adjusted by the actual growth. Going from 2 elements to 5 after
                // adding 3 moves the size by 3.
                ListOwner.adjustSize(this.owner, newSize - oldSize);
                // A view that was empty before this call gets attached to its parent.
                if (oldSize == 0) {
                    this.addToParent();
                    return true;
                }
            }

            return changed;
        }
    }

    @Override
    public final Object get(int a) {
        this.refreshIfEmpty();
        return ((List)this.delegate).get(a);
    }

    @Override
    public final int indexOf(Object o) {
        this.refreshIfEmpty();
        return ((List)this.delegate).indexOf(o);
    }

    @Override
    public final int lastIndexOf(Object o) {
        this.refreshIfEmpty();
        return ((List)this.delegate).lastIndexOf(o);
    }

    @Override
    public final ListIterator listIterator() {
        this.refreshIfEmpty();
        return new WrappedListIterator(this);
    }

    @Override
    public final Object remove(int a) {
        this.refreshIfEmpty();
        Object o=((List)this.delegate).remove(a);
        // The owner's size drops by one per removed element, and removeIfEmpty then runs on the
        // shrunken view.
        ListOwner.decrementSize(this.owner);
        this.removeIfEmpty();
        return o;
    }

    @Override
    public final Object set(int a, Object o) {
        this.refreshIfEmpty();
        // Replacing an element leaves the size unchanged, so the owner is not updated.
        return ((List)this.delegate).set(a, o);
    }

    @Override
    public final List subList(int a, int b) {
        this.refreshIfEmpty();
        ListOwner listOwner = this.owner;
        Object key = this.key;
        List view = ((List)this.delegate).subList(a, b);
        // Sublists of a sublist keep pointing at the topmost wrapper. A view passes itself only
        // when it has no ancestor.
        AbstractListWrapper ancestor = this.ancestor;
        if (ancestor == null) {
            ancestor = this;
        }

        // The RandomAccess variant is chosen only when the delegate's sublist view implements
        // RandomAccess.
        return (view instanceof RandomAccess)
                ? new NestedRandomAccessList(listOwner, key, view, ancestor):
                new NestedList(listOwner, key, view, ancestor);
    }

    @Override
    public final ListIterator listIterator(int a) {
        this.refreshIfEmpty();
        return new WrappedListIterator(this, a);
    }
}
