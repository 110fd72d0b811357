/*
 * Holds twelve integer attribute ids for one styleable, in a fixed order.
 */
package app.attrs;

/**
 * Attribute ids of a styleable.
 */
public final class StyleableIds {

    public static final int[] attrIds = {16842948, 16842987, 16842993, 2130968976, 2130968977, 2130968978, 2130968979,
            2130968980, 2130969109, 2130969378, 2130969426, 2130969437};
}
