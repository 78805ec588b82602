/*
 * Value object pairing an id with a start and end position. Equality and hashing use only the id,
 * so two instances with the same id but different positions are equal and collapse to one entry in
 * a HashSet or HashMap key.
 */
package layout;

import java.util.Objects;

public class DataInfo {
    public long id;
    public int startPosition;
    public int endPosition;

    public DataInfo() {
    }

    public DataInfo(long id, int startPosition, int endPosition) {
        this.id = id;
        this.startPosition = startPosition;
        this.endPosition = endPosition;
    }

    public static DataInfo create(long id, int start, int end) {
        return new DataInfo(id, start, end);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses an exact class check, so an instance of a subclass is never equal to a DataInfo.
        if (o == null || DataInfo.class != o.getClass()) return false;
        DataInfo rangeWrapper = (DataInfo) o;
        return id == rangeWrapper.id;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id);
    }

    @Override
    public String toString() {
        return "DataInfo{" +
                "id=" + id +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                '}';
    }
}
