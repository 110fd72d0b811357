/*
 * A final class without fields that declares its own final equals and hashCode overrides.
 */
package models;

public final class ValueHolderA {

    @Override
    public final boolean equals(Object o) {
        throw null;
    }

    @Override
    public final int hashCode() {
        throw null;
    }
}
