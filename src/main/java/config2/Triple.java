/*
 * Extends the platform Pair with a third value, so it can be passed wherever a Pair is expected.
 * Only another Triple with all three components equal counts as equal, and the hash XORs the third
 * value's hash into Pair's.
 */
package config2;

import android.util.Pair;

import java.util.Objects;

public class Triple<F, S, H> extends Pair<F, S> {
    public final H third;

    public Triple(F first, S second, H third) {
        super(first, second);
        this.third = third;
    }

    public static <A, B, C> Triple<A, B, C> create(A first, B second, C third) {
        return new Triple<>(first, second, third);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Triple) {
            Triple triple = (Triple) obj;
            if (Objects.equals(triple.first, this.first) && Objects.equals(triple.second, this.second) && Objects.equals(triple.third, this.third)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public int hashCode() {
        int hashCode = super.hashCode();
        H value = this.third;
        return hashCode ^ (value == null ? 0 : value.hashCode());
    }

    @Override
    public String toString() {
        return "Three{" + this.first + " " + this.second + " " + this.third + "}";
    }
}
