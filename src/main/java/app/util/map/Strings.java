package app.util.map;

/**
 * String helpers for MapHelper.
 */
abstract class Strings {

    /**
     * A builder sized for a collection of the given number of elements, about 8 characters each
     * (capped so the product cannot overflow).
     */
    static StringBuilder builderWithCapacity(int size) {
        // Multiplying as a long and capping at 1 << 30 keeps a huge size from overflowing int.
        return new StringBuilder((int) Math.min(size * 8L, 1 << 30));
    }
}
