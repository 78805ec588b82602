package n3;

/**
 * Author pages at the chapter end.
 */
public class ChapterAuthorHelper {

    /**
     * Listener of the "beg for month tickets" block at a chapter end.
     */
    public interface TicketListener {
        /** The block's state (ticket count, night mode) changed and it must be redrawn. */
        void onChanged();

        /** The ticket button of the chapter was tapped. */
        void onTicketClick(int chapterId, boolean fromButton);
    }
}
