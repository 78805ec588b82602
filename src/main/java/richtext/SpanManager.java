/*
 * Owns the list of tracked TextRanges shared by the watcher, the input connection and the
 * formatter, plus one selected range. getRanges and iterator hand out the live list, so sorting or
 * removing through them changes the manager.
 */
package richtext;

import java.util.ArrayList;
import java.util.Iterator;

public class SpanManager {
    public ArrayList<TextRange> ranges = new ArrayList<>();
    public TextRange selected;

    /**
     * ranges is public and non-final, so it can be nulled from outside; most accessors recreate it
     * first.
     */
    private void ensureRanges() {
        if (ranges == null) {
            ranges = new ArrayList<>();
        }
    }

    public <T extends TextRange> void add(T range) {
        ensureRanges();
        ranges.add(range);
    }

    public void clear() {
        ensureRanges();
        ranges.clear();
    }

    public ArrayList<? extends TextRange> getRanges() {
        ensureRanges();
        return ranges;
    }

    /**
     * Returns the first range in list order that contains both bounds, edges included. With a
     * range of 3..7, findAt(7,7) matches.
     */
    public TextRange findAt(int start, int end) {
        if (ranges == null) {
            return null;
        }
        for (TextRange range : ranges) {
            if (range.contains(start, end)) {
                return range;
            }
        }
        return null;
    }

    /**
     * Unlike findAt, bounds that only touch an edge do not count.
     */
    public TextRange findOverlapping(int start, int end) {
        if (ranges == null) {
            return null;
        }
        for (TextRange range : ranges) {
            if (range.overlaps(start, end)) {
                return range;
            }
        }
        return null;
    }

    public boolean isEmpty() {
        ensureRanges();
        return ranges.isEmpty();
    }

    public boolean isSelected(int start, int end) {
        return selected != null && selected.equalsRange(start, end);
    }

    public Iterator<? extends TextRange> iterator() {
        ensureRanges();
        return ranges.iterator();
    }

    public void setSelected(TextRange selected) {
        this.selected = selected;
    }
}
