/*
 * Integer-only helpers for random numbers, angles and distances. randomRange underlies randomBelow
 * and chance, and the trig routines read two 91-entry tables indexed by whole degrees and scaled
 * by 1000. sinScaled and angleBetween treat y as growing downward, so 90 degrees points up on
 * screen. The only state is one shared Random.
 */
package unnamed;

import java.util.Random;

// Fixed-point math utilities: trig, distance, random number generation
public final class MathUtil {
    private static Random rng = new Random(); // single global RNG

    public static final int[] sinTable = { // sine table [0..90] scaled by 1000
        0,   17,   35,   52,   70,   87,   105,  122,  139,  156,
        174, 191,  208,  225,  242,  259,  276,  292,  309,  326,
        342, 358,  375,  391,  407,  423,  438,  454,  469,  485,
        500, 515,  530,  545,  559,  574,  588,  602,  616,  629,
        643, 656,  669,  682,  695,  707,  719,  731,  743,  755,
        766, 777,  788,  799,  809,  819,  829,  839,  848,  857,
        866, 875,  883,  891,  899,  906,  914,  921,  927,  934,
        940, 946,  951,  956,  961,  966,  970,  974,  978,  982,
        985, 988,  990,  993,  995,  996,  998,  999,  999, 1000,1000
    };


    public static final int[] tanTable = { // tangent table scaled by 1000, for angle lookup
        0,   17,   35,   52,   70,   87,   105,  123,  141,  158,
        176, 194,  213,  231,  249,  268,  287,  306,  325,  344,
        364, 384,  404,  424,  445,  466,  488,  510,  532,  554,
        577, 601,  625,  649,  675,  700,  727,  754,  781,  810,
        839, 869,  900,  933,  966,  1000, 1036, 1072, 1111, 1150,
        1192,1235,1280,1327,1376, 1428,1483,1540,1600, 1664,
        1732,1804,1881,1963,2050, 2145,2246,2356,2475, 2605,
        2747,2904,3078,3271,3487, 3732,4011,4331,4705, 5145,
        5671,6314,7115,8144,9514, 11430,14301,19081,28636,57289,0
    };


    /**
     * Swaps reversed bounds first, so (5, 3) acts like (3, 5). Example (3, 5): the span is 3,
     * nextInt() % 3 lies in -2..2, its absolute value in 0..2, and adding 3 gives 3..5 inclusive.
     */
    public static final int randomRange(int low, int high) {
        try {
            if (high == low) return low;
            if (high < low) { int t = low; low = high; high = t; }
            return (Math.abs(rng.nextInt() % (high - low + 1)) + low);
        } catch (Exception e) {
            // The modulo throws when high - low + 1 wraps to zero, as for the full int range, and
            // -1 is then returned.
            e.printStackTrace();
            return -1;
        }
    }

    public static final int randomBelow(int maxExclusive) {
        return randomRange(0, maxExclusive - 1);
    }

    /**
     * randomBelow(100) yields 0..99, so percent 30 succeeds on the 30 values 0..29; 0 never
     * succeeds and 100 or more always does.
     */
    public static final boolean chance(int percent) {
        if (randomBelow(100) < percent) return true;
        return false;
    }

    
    public static final int abs(int v)           { return v < 0 ? -v : v; }
    public static final boolean isEven(int v)    { return v == 0 || v % 2 == 0; }
    public static final int divide(int a, int d) { return a / d; }
    public static final int modulo(int a, int d) { return a % d; }

    //---- Pixel-distance helpers ----

    /** Approximate distance between two points without a square root */
    public static final int approxDistance(int x0, int y0, int x1, int y1) {
        int dx = Math.abs(x1 - x0);
        int dy = Math.abs(y1 - y0);
        int m = Math.min(dx, dy);
        // Subtracts about 5/8 of the smaller delta from dx + dy. Example (0,0) to (30,40): m = 30
        // gives 70 - 15 - 7 + 3 = 51, against a true 50.
        return dx + dy - (m>>1) - (m>>2) + (m>>3);
    }

    public static final int cosScaled(int degree, int scale) {
        if (scale == 0) return 0;
        int deg = (degree + 360) % 360;
        // cos(θ) = sin(90-θ); map to the sine table
        if (deg <= 90)  return divide(scale * sinTable[90 - deg] + 500, 1000);
        // Adding 500 before dividing by 1000 rounds to nearest; in negative quadrants the sum is
        // negated afterwards, so the magnitude rounds the same way. Example cosScaled(120, 100):
        // sinTable[30] = 500 gives -(50000 + 500) / 1000 = -50.
        if (deg <= 180) return divide(-(scale * sinTable[90 - (180 - deg)] + 500), 1000);
        if (deg <= 270) return divide(-(scale * sinTable[90 - (deg - 180)] + 500), 1000);
                       return divide(scale * sinTable[90 - (360 - deg)] + 500, 1000);
    }

    /** Returns the negated sine of angle (degrees) scaled by `scale` (screen y grows downward). */
    public static final int sinScaled(int degree, int scale) {
        if (scale == 0) return 0;
        int deg = (degree + 360) % 360;
        // Angles 0..180 give zero or negative results; e.g. sinScaled(30, 100) is -(50000 + 500) /
        // 1000 = -50.
        if (deg <= 90)  return divide(-(scale * sinTable[deg] + 500), 1000);
        if (deg <= 180) return divide(-(scale * sinTable[180 - deg] + 500), 1000);
        if (deg <= 270) return divide(scale * sinTable[deg - 180] + 500, 1000);
        return divide(scale * sinTable[360 - deg] + 500, 1000);
    }

    private static int atanDegrees(int ratio) {
        for (int i = 0; i < 89; i++) {
            // Finds the degree whose tangent range holds ratio, e.g. 1000 gives 45.
            if (ratio >= tanTable[i] && ratio < tanTable[i+1])
                return i;
        }
        // Returned when ratio is at or above tan(89 degrees) * 1000, or negative.
        return 90;
    }

    /** Returns the angle (degrees) from point A to point B using the tangent table. */
    public static final int angleBetween(int x0, int y0, int x1, int y1) {
        // Each branch turns |dy| * 1000 / |dx| into 0..90 degrees and shifts it into its quadrant.
        // Example (0,0) to (10,-10): ratio 1000, angle 45; to (-10,-10) it is 180 - 45 = 135.
        int angle = 0;
        int dx = x1 - x0;
        int dy = y1 - y0;
        if (dx > 0) {
            if (dy < 0)
                angle = atanDegrees(divide(-dy * 1000, dx));
            else if (dy > 0)
                angle = 360 - atanDegrees(divide(dy * 1000, dx));
            else if (dy == 0)
                angle = 0;
        } else if (dx == 0) {
            // A vertical line gives 90 upward or 270 downward; coincident points also give 270
            // through the >= test.
            if (dy < 0)
                angle = 90;
            else if (dy >= 0)
                angle = 270;
        } else {
            if (dy < 0)
                angle = 180 - atanDegrees(divide(dy * 1000, dx));
            else if (dy > 0)
                angle = 180 + atanDegrees(divide(-dy * 1000, dx));
            else if (dy == 0)
                angle = 180;
        }
        return angle;
    }
}
