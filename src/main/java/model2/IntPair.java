/*
 * Holds two public, mutable int values that the constructor sets.
 */
package model2;

public class IntPair {
    public int first, second;

    public IntPair(int first, int second) {
        this.first = first;
        this.second = second;
    }

}
