/*
 * Adds seed to value's hashCode, then multiplies by prime: ("a", 1, 31) gives (97+1)*31 = 3038.
 * Overflow wraps silently.
 */
package app.util;

public abstract class HashCombiner {
    public static int combineHash(String value, int seed, int prime) {
        return (value.hashCode() + seed) * prime;
    }
}
