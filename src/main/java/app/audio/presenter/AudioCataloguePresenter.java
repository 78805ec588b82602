/*
 * Presenter that loads a book's chapter catalogue into items for the catalogue fragment. onCreate
 * reads bookId, cover URL and the from-play-page flag from the fragment arguments and creates the
 * list. loadCatalogue shows a network-error toast and asks the view to reload when offline.
 * Otherwise it requests the catalogue through the cache, with sections shown only when the page
 * was not opened from the play page.
 */
package app.audio.presenter;

import android.os.Bundle;

import app.audio.ChapterCatalog;
import app.permission.ToastUtil;
import app.recycler.ListItem;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.audio.ui.fragment.AudioCatalogueFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

public class AudioCataloguePresenter extends FragmentPresenter<AudioCatalogueFragment> {
    public ArrayList<ListItem> items;
    public int currentPage = -1;
    public int bookId;
    public String coverUrl;

    public boolean hasMore = false;
    public boolean fromPlayPage = false; // 是否来自播放页

    public int themeColor;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle args = getView().getArguments();
        if (args != null) {
            bookId = args.getInt("bookId", 0);
            coverUrl = args.getString("bookCoverUrl", null);
            fromPlayPage = args.getBoolean("IS_FROM_PLAY_PAGE", false);
        }
        // items is created here, so loadCatalogue must not run before onCreate.
        items = new ArrayList<>();
        themeColor = ResourceUtil.getColor(R.color.BranColor_Main_D);
    }

    /**
     * 展示目录
     */
    public void loadCatalogue() {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
            getView().reloadPage();
            return;
        }
        boolean isShowSections = !fromPlayPage;
        ChapterCatalog.requestCatalogWithCache(bookId, isShowSections, (success, catalog) -> {
            // The catalogue arrives asynchronously, so the result is dropped if the fragment has
            // detached in the meantime.
            if (!isViewAttached()) {
                return;
            }
            if (success) {
                hasMore = catalog.isFinished();
                // Chapters are appended to whatever items already holds rather than replacing it.
                items.addAll(catalog.getChapters());
                getView().updateHeader();
            } else {
                getView().reloadPage();
            }
        });
    }
}
