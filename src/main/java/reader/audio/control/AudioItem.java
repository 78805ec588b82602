/*
 * List row model for one audio chapter; the no-argument constructor tags it with a fixed view
 * type, and the copy constructor duplicates the chapter fields.
 */
package reader.audio.control;

import app.feed.ViewTypes;
import app.recycler.ListItem;

public class AudioItem extends ListItem {

    public int duration = 0;
    public int chapterId;
    public String title;
    public int status;
    public String url;
    public String coverUrl;

    public AudioItem() {
        viewType = ViewTypes.viewType64;
    }

    public AudioItem(AudioItem item) {
        // A null source leaves every field at its default, with duration 0.
        if (item == null) return;
        chapterId = item.chapterId;
        title = item.title;
        status = item.status;
        duration = item.duration;
        url = item.url;
        coverUrl = item.coverUrl;
    }

    public boolean isPaid() {
        // Only a status of exactly 2 counts as paid; any other value, including the default 0,
        // does not.
        return status == 2;
    }
}
