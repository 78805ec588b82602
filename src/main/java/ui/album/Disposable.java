package ui.album;

/**
 * Implemented by objects holding resources that need to be cleaned up.
 */
public interface Disposable {
  /** Releases whatever is needed. */
  void dispose();
}
