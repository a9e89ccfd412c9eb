package app.util;

public abstract class HashCombiner {
    public static int combineHash(java.lang.String Value, int Seed, int Prime) {
        return (Value.hashCode() + Seed) * Prime;
    }
}
