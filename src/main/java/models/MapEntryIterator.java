/*
 * Walks a MultimapOwner's map entry by entry and hands out each key paired with its value
 * collection, wrapped by the owner's listOwner. It remembers the last raw collection it returned,
 * so remove can clear that collection and report its size to ListOwner.decrementTotal.
 */
package models;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;

public final class MapEntryIterator implements Iterator {
    /**
     * Holds the collection from the latest call to next. It is null at first and after each
     * remove, so a second remove without a next in between fails the checkState.
     */
    @NullableDecl
    public Collection currentValue;
    public final MultimapOwner owner;
    public final Iterator<Map.Entry> entries;

    public MapEntryIterator(MultimapOwner multimapOwner) {
        this.owner = multimapOwner;
        this.entries = multimapOwner.map.entrySet().iterator();
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        return this.entries.hasNext();
    }

    @Override // java.util.Iterator
    public final Object next() {
        Map.Entry next = this.entries.next();
        this.currentValue = (Collection) next.getValue();
        MultimapOwner multimapOwner = this.owner;
        Object key = next.getKey();
        Collection collection = (Collection) next.getValue();
        ListOwner listOwner = multimapOwner.listOwner;
        return new KeyedEntry(key, listOwner.wrapCollection(key, collection));
    }

    @Override // java.util.Iterator
    public final void remove() {
        ArrayUtils.checkState(this.currentValue != null, "no calls to next() since the last call to remove()");
        this.entries.remove();
        // The size is passed before clear runs, because after clear it would be 0.
        ListOwner.decrementTotal(this.owner.listOwner, this.currentValue.size());
        this.currentValue.clear();
        this.currentValue = null;
    }
}
