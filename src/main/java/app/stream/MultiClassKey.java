/*
 * Serves as a hash key built from up to three Class objects. first and second are compared with
 * equals, and third may be null. The fields are public and mutable, and the no-argument
 * constructor leaves them null, so one instance can be refilled and reused. It must not be changed
 * while stored in a hashed collection.
 */
package app.stream;

import com.bumptech.glide.util.Util;

public class MultiClassKey {
    public Class<?> first;
    public Class<?> second;
    public Class<?> third;

    public MultiClassKey(Class<?> first, Class<?> second, Class<?> third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    public MultiClassKey() {}

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        } else if (o == null || MultiClassKey.class != o.getClass()) {
            return false;
        }

        MultiClassKey that = (MultiClassKey) o;

        // first and second must be non-null here and in hashCode, or a NullPointerException is
        // thrown; only third goes through bothNullOrEqual.
        if (!first.equals(that.first)) return false;
        if (!second.equals(that.second)) return false;
        return Util.bothNullOrEqual(third, that.third);
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with the usual 31 multiplier. A null third adds 0, which keeps
        // hashCode consistent with equals treating two null thirds as equal.
        int result = first.hashCode();
        result = 31 * result + second.hashCode();
        result = 31 * result + (third != null ? third.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "MultiClassKey{" + "first=" + first + ", second=" + second + '}';
    }
}
