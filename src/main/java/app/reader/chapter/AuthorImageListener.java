/*
 * Forwards a topic image change to the manager listener as onDismiss, doing nothing when no
 * listener was given; it also stores the owning author info.
 */
package app.reader.chapter;

import com.dralaro.reader.widget.view.TopicImageView;

import reader.ad.ChapterUgcManager;

public class AuthorImageListener implements TopicImageView.OnChangeListener {
    public final ChapterAuthorInfo owner;
    public final ChapterUgcManager.Listener listener;

    public AuthorImageListener(ChapterAuthorInfo owner, ChapterUgcManager.Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onChanged() {
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
