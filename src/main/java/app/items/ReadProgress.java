/*
 * Plain record of a reading position: chapter index, offset, length, a timestamp and a finished
 * flag.
 */
package app.items;

public class ReadProgress {
    public int chapterIndex;
    public int offset;
    public int length;
    public long timestamp;
    public boolean finished;
}
