/*
 * Removes a book's auto-buy record first, so the record goes even if the view or adapter is gone.
 * Then it drops the list row when its position is still valid, and shows the empty page once no
 * rows remain.
 */
package presenter;

import androidx.recyclerview.widget.RecyclerView;

import autobuy.AutoBuyManager;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.user.ui.fragment.AutoBuyFragment;

/**
 * 自动购买管理：取消某本书的自动购买
 */
public class AutoBuyPresenter extends FragmentPresenter<AutoBuyFragment> {

    /**
     * 删除该书的自动购买记录并移除列表项；列表空了显示空页面
     *
     * @param position 列表位置，holder 已脱离时为 NO_POSITION，此时只删除记录
     */
    public void cancelAutoBuy(int bookId, int position) {
        AutoBuyManager.remove(bookId);
        AutoBuyFragment view = getView();
        if (view == null || view.adapter == null) {
            return;
        }
        if (position != RecyclerView.NO_POSITION && position < view.adapter.getItemCount()) {
            view.adapter.removeItem(position);
        }
        if (view.adapter.getItemCount() == 0) {
            view.showEmptyPage();
        }
    }
}
