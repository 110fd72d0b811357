/*
 * Presents the entries of a MultimapOwner's map as a set. Lookups and iteration read
 * backingMap.map. Removal goes through backingMap.listOwner, whose running totalSize is kept in
 * step with the values dropped.
 */
package models;

import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.Objects;

public final class EntrySetView extends AbstractSetView {
    public final MultimapOwner backingMap;

    public EntrySetView(MultimapOwner multimapOwner) {
        super();
        this.backingMap = multimapOwner;
    }

    /**
     * Catching ClassCastException and NullPointerException makes a foreign or null argument report
     * absence instead of failing.
     */
    @Override
    public final boolean contains(Object obj) {
        Collection collection = this.backingMap.map.entrySet();
        Objects.requireNonNull(collection);
        try {
            return collection.contains(obj);
        } catch (ClassCastException | NullPointerException unused) {
            return false;
        }
    }

    @Override
    public final Iterator<Map.Entry> iterator() {
        return new MapEntryIterator(this.backingMap);
    }

    @Override
    public final boolean remove(Object obj) {
        Object obj2;
        if (!contains(obj)) {
            return false;
        }
        Map.Entry entry = (Map.Entry) obj;
        ListOwner listOwner = this.backingMap.listOwner;
        Object key = entry.getKey();
        Map map = listOwner.map;
        Objects.requireNonNull(map);
        try {
            obj2 = map.remove(key);
        } catch (ClassCastException | NullPointerException unused) {
            obj2 = null;
        }
        // The removed value collection is cleared and its size is taken off totalSize; a key
        // holding 3 values with totalSize 10 leaves 7. The method returns true whenever contains
        // passed, even if nothing was removed here.
        Collection collection = (Collection) obj2;
        if (collection != null) {
            int size = collection.size();
            collection.clear();
            listOwner.totalSize -= size;
        }
        return true;
    }
}
