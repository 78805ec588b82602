/*
 * Turns a vote change in VoteView into onDismiss on the manager listener, if one is set, and
 * stores the owning author info alongside.
 */
package app.reader.chapter;

import com.dralaro.reader.widget.view.VoteView;

import reader.ad.ChapterUgcManager;

public class AuthorVoteListener implements VoteView.OnVoteChangeListener {
    public final ChapterAuthorInfo owner;
    public final ChapterUgcManager.Listener listener;

    public AuthorVoteListener(ChapterAuthorInfo owner, ChapterUgcManager.Listener listener) {
        this.owner = owner;
        this.listener = listener;
    }

    @Override
    public void onVoteChanged() {
        if (listener != null) {
            listener.onDismiss();
        }
    }
}
