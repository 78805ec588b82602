/*
 * Loads a book's tipping fan rankings into the two pages of the fragment's tab view. loadAllList
 * and loadMonthList both go through load, which fetches the given URL for bookId from the network
 * only. Each object becomes a FansData, and the first three positions use the top-three view type.
 * The list is then shown on the page index load was given. onCreate reads the book id from the
 * arguments and sets isBoy from the stored gender.
 */
package presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.RewardFansListFragment;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import account.BalanceManager;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.recycler.ListItem;
import i6.FansData;
import itemtype.HolderTypes;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

/**
 * A book's tipping fans: the all-time list (bookRewardRankUrl) on page 0 and this month's list
 * (bookMonthRewardRankUrl) on page 1. Each answers [{rankType, fansGrade, userName, avatarUrl,
 * jumpUrl}]; the first three rows show as the podium (REWARD_FANS_TOP3), the rest as rows.
 */
public class RewardFansPresenter extends FragmentPresenter<RewardFansListFragment> {

    /**
     * Null when there are no arguments, and still sent as the bookId parameter.
     */
    public String bookId;
    public boolean isBoy;
    public boolean showFansFlag = true;
    public int goldTicketValue;
    public int silverTicketValue;
    public String firstBadgePath;
    public String secondBadgePath;
    public String thirdBadgePath;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getView().getArguments();
        if (args != null) {
            bookId = args.getString(RewardFansListFragment.BOOK_ID_KEY);
        }
        // True only when the stored gender equals "1"; TextUtils.equals also accepts a null value.
        isBoy = TextUtils.equals(BalanceManager.getGender(), "1");
    }

    public void loadAllList() {
        load(ApiEndpoints.bookRewardRankUrl, 0);
    }

    public void loadMonthList() {
        load(ApiEndpoints.bookMonthRewardRankUrl, 1);
    }

    /**
     * page picks which tab page receives the items or the error, so it must match the URL: 0 for
     * the all-time list and 1 for the monthly one.
     */
    public void load(String url, final int page) {
        SignedNetHelper.getInstance().getWithParams(url, new ResultCallbackAdapter<JSONArray>() {
            @Override
            public void onResult(JSONArray data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                List<ListItem> items = new ArrayList<>();
                if (data != null) {
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject obj = data.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        FansData fans = new FansData();
                        // Uses the array index rather than the number of items added, so a skipped
                        // non-object entry among the first three leaves fewer than three podium
                        // rows.
                        fans.viewType = i < 3 ? HolderTypes.REWARD_FANS_TOP3 : HolderTypes.REWARD_FANS_USER;
                        fans.rankType = obj.optInt("rankType");
                        fans.fansGrade = obj.optInt("fansGrade");
                        fans.userName = obj.optString("userName");
                        fans.avatarUrl = obj.optString("avatarUrl");
                        fans.jumpUrl = obj.optString("jumpUrl");
                        items.add(fans);
                    }
                }
                // A null body still replaces the page's content with an empty list.
                getView().tabPageView.getPage(page).showItems(items, true);
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().tabPageView.getPage(page).showError();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("bookId", bookId));
    }
}
