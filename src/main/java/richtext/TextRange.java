/*
 * A mutable start/end pair marking a span of text. Pairs are ordered by start, support inclusive
 * containment checks and shift in place.
 */
package richtext;

import androidx.annotation.NonNull;

public class TextRange implements Comparable<TextRange> {
    public int start;
    public int end;

    public TextRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    @Override
    public int compareTo(@NonNull TextRange o) {
        return start - o.start;
    }

    public boolean contains(int start, int end) {
        return this.start <= start && this.end >= end;
    }

    public int snapToEdge(int position) {
        // Returns the nearer edge, with ties going to end. For 4..10, position 7 gives 10 and
        // position 6 gives 4.
        return (position - start) - (end - position) >= 0 ? end : start;
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    public boolean equalsRange(int start, int end) {
        // Bounds are accepted in either order, since a reversed selection reports them that way.
        return (this.start == start && this.end == end) || (this.start == end && this.end == start);
    }

    public boolean within(int start, int end) {
        return this.start >= start && this.end <= end;
    }

    public boolean overlaps(int start, int end) {
        // True only if a given bound lies strictly inside. A query equal to or enclosing this
        // range returns false.
        return (start > this.start && start < this.end) || (end > this.start && end < this.end);
    }

    public void setStart(int start) {
        this.start = start;
    }

    public void setEnd(int end) {
        this.end = end;
    }

    public void shift(int offset) {
        start += offset;
        end += offset;
    }
}
