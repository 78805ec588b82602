package listener;

import android.net.Uri;

import java.util.List;

/**
 * Told when the picker's selection changes, with the selected items' uris and file paths.
 */
public interface SelectionListener {
    void onSelectionChanged(List<Uri> uris, List<String> paths);
}
