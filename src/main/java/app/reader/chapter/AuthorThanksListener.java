/*
 * Turns a change in the thanks user view into onDismiss on the manager listener, doing nothing
 * when the listener is null; it also stores the owning author info.
 */
package app.reader.chapter;

import com.dralaro.reader.widget.view.TicketThanksUserView;

import reader.ad.ChapterUgcManager;

public class AuthorThanksListener implements TicketThanksUserView.Listener {
    public final ChapterAuthorInfo owner;
    public final ChapterUgcManager.Listener listener;

    public AuthorThanksListener(ChapterAuthorInfo owner, ChapterUgcManager.Listener listener) {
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
