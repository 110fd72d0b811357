/*
 * Final class that overrides equals and hashCode and holds no fields.
 */
package models;

public final class EqualityStubEight {
    @Override
    public final boolean equals(Object obj) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
