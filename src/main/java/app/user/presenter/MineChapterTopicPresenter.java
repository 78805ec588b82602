/*
 * Loads and deletes the current user's topics for one book in the fragment's paged recycler view.
 * onCreate copies bookId, bookName and replyNum from the fragment arguments. loadTopics sends
 * bookId together with the page field, which starts at 1 and advances after each page that reports
 * more data. deleteTopic removes a row once the server confirms and counts the removal in
 * deleteCount.
 */
package app.user.presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.user.ui.fragment.MineChapterTopicFragment;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ugc.UgcBeanParser;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

public class MineChapterTopicPresenter extends FragmentPresenter<MineChapterTopicFragment> {
    /**
     * Filled from the arguments in onCreate and sent as the bookId param; stays 0 when there are
     * no arguments.
     */
    public int bookId;
    public String bookName;
    public int replyNum;
    public int deleteCount;// 删除数量

    /**
     * Number of topics asked for per request, sent as size.
     */
    public int pageSize = 10;
    /**
     * Next page to request; the value 1 also makes a failure show the error view and results go
     * through showItems instead of setItems.
     */
    public int page = 1;

    /**
     * 删除操作
     */
    public void deleteTopic(final String deleteId, final int position) {
        // Without a usable network nothing is posted and only a toast appears.
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        // Turns on the helper's progress display before the post is sent.
        SignedNetHelper.getInstance().setProgress(true, ResourceUtil.getString(R.string.common_handing));
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.topicDeleteUrl,
                new ToastCallback<Object>("") {
                    @Override
                    public void onResult(Object data, boolean isMem) {
                        super.onResult(data, isMem);
                        if (!isViewAttached()) {
                            return;
                        }
                        BasePageRecyclerView recyclerView = getView().recyclerView;
                        // position is the index captured when deleteTopic was called; if removing
                        // it empties the adapter, the view switches to its empty state.
                        recyclerView.getAdapter().removeItem(position);
                        if (recyclerView.getAdapter().getItems().size() <= 0) {
                            recyclerView.setEmptyState(true);
                        }
                        // Counts only deletions the server confirmed while the view was still
                        // attached.
                        deleteCount++;
                    }

                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        ToastUtil.showToast(ResourceUtil.getString(R.string.delete_fail));
                    }
                }, Param.ofType1("topicId", String.valueOf(deleteId)));
    }

    /**
     * Requests one page of the current user's topics for bookId; the page param is the field's
     * value at call time, so the first call sends page 1 with size 10.
     */
    public void loadTopics() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.myChapterListUrl,
                new ResultCallbackAdapter<JSONObject>() {
                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        if (!isViewAttached()) {
                            return;
                        }
                        // A failed first page shows the error view; a failed later page only
                        // resets the list, so earlier rows stay.
                        if (page == 1) {
                            getView().recyclerView.showError();
                        } else {
                            getView().recyclerView.reset();
                        }
                    }

                    @Override
                    public void onResult(JSONObject data, boolean isMem) {
                        super.onResult(data, isMem);
                        if (!isViewAttached()) {
                            return;
                        }
                        if (data == null) {
                            return;
                        }
                        JSONArray topicList = data.optJSONArray("topicList");
                        // This local JSONObject named page hides the int field, which is why the
                        // field is reached through MineChapterTopicPresenter.this below.
                        JSONObject page = data.optJSONObject("page");
                        boolean hasNext = false;
                        if (page != null) {
                            hasNext = page.optBoolean("hasNext");
                        }
                        List<ListItem> beans = new ArrayList<>();
                        if (topicList != null) {
                            for (int i = 0; i < topicList.length(); i++) {
                                // Every topic becomes a row with viewType 1 and mViewStyle 2; no
                                // talk map is passed to the parser.
                                TopicBean topicBean = UgcBeanParser.parseTopic(topicList.optJSONObject(i), null);
                                topicBean.viewType = 1;
                                topicBean.mViewStyle = 2;
                                beans.add(topicBean);
                            }
                        }
                        // The final row is flagged isLastItem only when there is no next page.
                        if (!hasNext && beans.size() > 0) {
                            beans.get(beans.size() - 1).isLastItem = true;
                        }
                        if (MineChapterTopicPresenter.this.page == 1) {
                            getView().recyclerView.showItems(beans, !hasNext);
                        } else {
                            getView().recyclerView.setItems(beans, !hasNext);
                        }
                        // The counter moves only when more data exists: after page 1 with hasNext
                        // true, the next call sends page 2, while with hasNext false the page
                        // stays put.
                        if (hasNext) {
                            MineChapterTopicPresenter.this.page++;
                        }
                    }
                }, Param.ofType1("targetName", VipUtil.getUserName()), Param.ofType1("page", String.valueOf(page)),
                Param.ofType1("bookId", String.valueOf(bookId)), Param.ofType1("size", String.valueOf(pageSize)));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getView().getArguments();
        if (arguments != null) {
            bookId = arguments.getInt("bookId");
            bookName = arguments.getString("bookName");
            replyNum = arguments.getInt("replyNum");
        }
    }
}
