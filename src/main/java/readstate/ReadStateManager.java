package readstate;

/**
 * Whether a book is marked as being read. The reading page clears the mark for its book when it
 * is destroyed.
 */
public class ReadStateManager {

    public static boolean active;
    public static int activeBookId;

    public static void setActive(boolean active) {
        ReadStateManager.active = active;
    }

    public static boolean isActive(int bookId) {
        return active && activeBookId == bookId;
    }
}
