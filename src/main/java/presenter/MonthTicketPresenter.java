/*
 * Loads the user's monthly ticket figures and the books that tickets can be moved to, each in its
 * own request whose parsed result goes straight to the view. The two loads are independent and may
 * be called in any order, and the presenter keeps no state between them.
 */
package presenter;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;

import bean.ChangeBook;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.reader.user.ui.fragment.MonthTicketFragment;

import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的月票：月票数量与领取进度，以及可改投的书
 */
public class MonthTicketPresenter extends FragmentPresenter<MonthTicketFragment> {

    /**
     * 读取我的月票；领取数达到总数时按“已全部领取”显示
     */
    public void loadTicketInfo() {
        // Only onResult is overridden here; failures are left to the callback adapter.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.myMonthTicketUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                // A null body shows nothing and leaves the view as it was.
                if (!isViewAttached() || data == null) {
                    return;
                }
                int received = data.optInt("receivedTicket");
                int total = data.optInt("totalNums");
                // The last argument is true only when total is positive and received has reached
                // it. For example, received 3 of total 3 gives true, while total 0 gives false
                // even with received 0.
                getView().showTicketInfo(data.optInt("addTicket"), data.optInt("currentTicket"), received, total,
                        data.optInt("monthTicket"), total > 0 && received >= total);
            }
        });
    }

    /**
     * 读取可改投月票的书
     */
    public void loadChangeBooks() {
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.recVoteBookUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                List<ChangeBook> books = new ArrayList<>();
                // A null body or a missing "books" array still calls showChangeBooks, with an
                // empty list.
                JSONArray array = data == null ? null : data.optJSONArray("books");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        ChangeBook book = new ChangeBook();
                        // bookId and chapterId fall back to 0 and the text fields to an empty
                        // string when their keys are missing.
                        book.bookId = obj.optInt("bookId");
                        book.chapterId = obj.optInt("chapterId");
                        book.name = obj.optString("bookName");
                        book.author = obj.optString("author");
                        book.coverUrl = obj.optString("coverUrl");
                        books.add(book);
                    }
                }
                getView().showChangeBooks(books);
            }
        });
    }
}
