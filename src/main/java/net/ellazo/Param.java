/*
 * Represents a request parameter made of a key, a value and an int type. The ofType factories set
 * the type to 1, 2 or 3. Equality, hashing and ordering look only at the key, so two params with
 * the same key and different values are equal. They also collide in hash sets and sorted
 * collections.
 */
package net.ellazo;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Identifies the required parameters for network requests
 */
public class Param implements Comparable<Param> {

    public String key;
    public String value;
    public int type;

    public Param(int type, String key, String value) {
        this.type = type;
        this.key = key;
        this.value = value;
    }

    public static Param ofType2(String key, String value) {
        return new Param(2, key, value);
    }

    public static Param ofType3(String key, String value) {
        return new Param(3, key, value);
    }

    public static Param ofType1(String key, String value) {
        return new Param(1, key, value);
    }

    /**
     * Orders by key alone; a null argument compares as equal, null keys sort first.
     */
    @Override
    public int compareTo(Param param) {
        if (param == null) {
            return 0;
        }
        if (key == null) {
            return param.key == null ? 0 : -1;
        }
        if (param.key == null) {
            return 1;
        }

        return key.compareTo(param.key);
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        if (!(obj instanceof Param)) {
            return false;
        }

        // TextUtils.equals treats two null keys as equal. This matches hashCode, which returns 0
        // for a null key, so equal params always share a hash.
        return TextUtils.equals(((Param) obj).key, key);
    }

    @Override
    public int hashCode() {
        if (key == null) {
            return 0;
        }
        return key.hashCode();
    }

    @NonNull
    @Override
    public String toString() {
        return "Param{" +
                type + " " + key + " " + value +
                "}";
    }
}
