package layout;

/**
 * Location of a piece of text read aloud by TTS
 */
public class ReadTTSInfo {
    /**
     * Currently playing text content
     */
    public String content;
    /**
     * Current playing text start position in overall string
     */
    public int startPosition;
    /**
     * Current playing text end position in overall string
     */
    public int endPosition;
    /**
     * Chapter ID this text belongs to
     */
    public int chapterId;
    /**
     * Paragraph ID this text belongs to
     */
    public int paragraphId;
    /**
     * Is it the end of paragraph
     */
    public boolean isParagraphEnd;
    /**
     * Is it the end of chapter
     */
    public boolean isChapterEnd;

    /**
     * Prints every field, including the whole content text, so one log line can be as long as the
     * passage being read.
     */
    @Override
    public String toString() {
        return "ReadTTSInfo{" +
                "content='" + content + '\'' +
                ", startPosition=" + startPosition +
                ", endPosition=" + endPosition +
                ", chapterId=" + chapterId +
                ", paragraphId=" + paragraphId +
                ", isParagraphEnd=" + isParagraphEnd +
                ", isChapterEnd=" + isChapterEnd +
                '}';
    }
}
