/*
 * Backs the catalogue fragment. When attached, it reads the book id from the arguments and closes
 * the fragment with a parameter-error hint if that id is not positive. Chapter picks from the view
 * become reading routes through AppRouter for that book.
 */
package app.publish;

import android.app.Activity;
import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.read.ui.fragment.ReadCatalogueFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.permission.AppRouter;

public class ReadCatalogPresenter extends FragmentPresenter<ReadCatalogueFragment> {
    public int bookId;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Bundle bundle = getView().getArguments();
        if (bundle != null) {
            // A missing key defaults to 0, which hasValidBookId rejects, so absent, zero or
            // negative ids all close the view.
            bookId = bundle.getInt("bookId", 0);
        }
        if (!hasValidBookId()) {
            getView().finishWithHint(ResourceUtil.getString(R.string.params_error));
        }
    }

    public boolean hasValidBookId() {
        return bookId > 0;
    }

    public void setChapterIndex(int chapterId) {
        AppRouter.startReadingChapter(bookId, chapterId);
    }

    public void selectChapterWithScroll(int chapterId) {
        AppRouter.startReadingChapter(bookId, chapterId, true);
    }

    public void jumpToChapter(int chapterId, int position) {
        // The read position is built from book, chapter and in-chapter position, with the two
        // trailing arguments fixed at 0.
        AppRouter.startReading(bookId, reader.ReadEngine.buildReadPosition(bookId, chapterId, position, 0, 0));
    }

    public void closeView() {
        // The null check covers calls made after the view has been detached.
        if (null != getView()) {
            getView().finish();
        }
    }

    public void openChapterByKey(String urlLink) {
        AppRouter.startReading(bookId, urlLink);
    }
}
