package engine;

/**
 * Asked by the reading engine: delete bookmarks, and whether a third-party ad may show at a
 * place in the book.
 */
public interface AdProvider {

    boolean deleteBookmarks(long[] ids);

    boolean shouldShowThirdAd(int type, int position, int style);
}
