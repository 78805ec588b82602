package engine;

/**
 * What the reading engine asks of the reading page: the book opened or failed to open, and the
 * chapter files, server time, header info, catalogue and DRM keys it needs loaded.
 */
public interface EngineCallback {

    void onBookOpened();

    void onBookOpenFailed(int error, String reason);

    void onBookOpenStatus(int progress, String action);

    /** Load (download) the chapter file of cid. */
    void onChapterRequested(int cid, boolean discard, boolean highPriority);

    void onServerTimeRequested(int delay, boolean async);

    /** The engine is ready: go to the saved reading position. */
    void onRestorePosition();

    void onHeaderInfoRequested();

    void onCatalogueRequested(int tag);

    /** Returns the DRM token of the book or chapter. */
    String onDrmRequested(int bookId, boolean loadChapter, boolean loadPrice, boolean loadAll);

    /** The book's first page is on screen. */
    default void onBookShown() {
    }

    /** The catalogue has been loaded (from its file) up to maxChapterId: ask for the chapters after it. */
    default void onCatalogLoaded(int maxChapterId) {
        onCatalogueRequested(maxChapterId);
    }
}
