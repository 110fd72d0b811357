/*
 * Holds two constant arrays of raw attribute resource ids; callers depend on both the values and
 * their order in each array.
 */
package app.attrs;

// Styleable attribute id arrays
public final class AttrIds {
    public static final int[] styleAttrs = {2130969101, 2130969450};
    public static final int[] themeAttrs = {
            16842931,
            2130969110,
            2130969111,
            2130969112,
            2130969161,
            2130969171,
            2130969172
    };
}
