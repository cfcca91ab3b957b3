package unnamed;

public final class Fixed {
    /**
     * Due to operator precedence this evaluates to a + b * factor, e.g. (3, 2, 4) gives 11.
     */
    public static final int fixedMul(int a, int b, int factor) {
        return (a << 16) + (b << 16) * factor >> 16;
    }

    public static final int fixedAdd(int a, int b) {
        return (a << 16) + (b << 16) >> 16;
    }
}
