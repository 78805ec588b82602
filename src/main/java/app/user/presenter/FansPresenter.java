/*
 * Loads a paged follow list for the user named in the fragment arguments and lets the viewer
 * follow or unfollow entries. onCreate sets relation to 1 when the list belongs to the signed-in
 * user and 2 otherwise; loadFansList sends that as "state" along with page, size 10 and type 2.
 * Each successful response becomes FollowItemBean rows, which are shown on the first page or
 * passed to setItems on later pages, and page advances while more pages remain. followUser and
 * unfollowUser call the follow endpoints and write the returned status back into the row, while
 * updateFollowStatus updates a row by userId.
 */
package app.user.presenter;

import android.os.Bundle;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.user.ui.fragment.FansFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.forum.ForumTracker;
import app.login.LoginChecker;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import userbean.FollowItemBean;
import net.ellazo.Param;

public class FansPresenter extends FragmentPresenter<FansFragment> {
    /**
     * 1 when viewing one's own list and 2 for another user's; computed once in onCreate.
     */
    public int relation;
    /**
     * Next page to request, starting at 1; it advances only after a successful load that is not
     * the last page.
     */
    public int page = 1;
    public int pageSize = 10;
    public String userName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userName = getView().getArguments().getString("userName");
        // A missing userName argument yields relation 2.
        relation = userName != null && userName.equals(VipUtil.getUserName()) ? 1 : 2;
    }

    public void loadFansList() {
        Param toUsername = Param.ofType1("toUsername", userName);
        Param state = Param.ofType1("state", String.valueOf(relation));
        Param pageParam = Param.ofType1("page", String.valueOf(page));
        Param size = Param.ofType1("size", String.valueOf(pageSize));
        Param type = Param.ofType1("type", String.valueOf(2));
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.userFollowListUrl, new TaggedLogCallback<JSONObject>("Follow") {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                // A failure on the first page shows the list's error view; a failure on a later
                // page calls reset instead.
                if (page == 1) {
                    getView().recyclerView.showError();
                } else {
                    getView().recyclerView.reset();
                }
            }

            @Override
            public void onResult(JSONObject json, boolean fromCache) {
                if (!isViewAttached()) {
                    return;
                }
                JSONArray listRecords = json.optJSONArray("records");
                int totalPages = json.optInt("pages");
                int currentPage = json.optInt("current");

                // A response without records is ignored, leaving page unchanged and making no call
                // on the list.
                if (listRecords == null) {
                    return;
                }
                ArrayList<ListItem> items = new ArrayList<>();
                for (int i = 0; i < listRecords.length(); i++) {
                    FollowItemBean itemData = new FollowItemBean();
                    itemData.userName = listRecords.optJSONObject(i).optString("userName");
                    itemData.userId = listRecords.optJSONObject(i).optString("");

                    int status = listRecords.optJSONObject(i).optInt("status");
                    // When the list is not the signed-in user's, a status of 2 is shown as 1; in
                    // one's own list a 2 stays 2.
                    if (!VipUtil.isCurrentUser(userName) && status == 2) {
                        status = 1;
                    }
                    itemData.followState = status;

                    JSONObject nestedJson = listRecords.optJSONObject(i).optJSONObject("object");
                    // Rows without a nested object keep default name, avatar and viewType, but are
                    // still added.
                    if (nestedJson != null) {
                        String nick = nestedJson.optString("nick");
                        itemData.type = nestedJson.optInt("type");
                        itemData.name = VipUtil.getDisplayName(itemData.userId, nick);
                        itemData.avatar = nestedJson.optString("avatar");
                        itemData.description = nestedJson.optString("introduction");
                        itemData.viewType = 1;
                    }
                    items.add(itemData);
                }
                // The last row is flagged once page reaches totalPages; for example, page 3 of 3
                // flags it and page 2 of 3 does not.
                if (page >= totalPages && items.size() > 0) {
                    items.get(items.size() - 1).isLastItem = true;
                }

                // The first page replaces the list via showItems and later pages go through
                // setItems; both get currentPage >= totalPages from the server's "current" value
                // rather than the local page.
                if (page == 1) {
                    getView().recyclerView.showItems(items, currentPage >= totalPages);
                } else {
                    getView().recyclerView.setItems(items, currentPage >= totalPages);
                }
                // page stops at totalPages, so calling again on the last page requests that page
                // again.
                if (page < totalPages) {
                    page++;
                }
            }
        }, toUsername, state, pageParam, size, type);
    }

    /**
     * Does nothing when not logged in; the network check comes after the tracking call, so the
     * event is reported even when no request is sent.
     */
    public void followUser(FollowItemBean author, int position) {
        if (!LoginChecker.isLoggedIn()) {
            return;
        }
        // 关注埋点
        ForumTracker.reportFollowResult("", author.userId, "");
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.addUserFollowUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {
            @Override
            public void onResult(Object result, boolean fromCache) {
                super.onResult(result, fromCache);
                if (!isViewAttached()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.toString());
                    int followStatus = json.optInt("data");
                    // Applies the same 2-to-1 mapping as loadFansList to the server's new status,
                    // then redraws only that row.
                    author.followState = (!VipUtil.isCurrentUser(userName) && followStatus == 2) ? 1 : followStatus;
                    getView().recyclerView.getAdapter().notifyItemChanged(position);
                    ToastUtil.showToast(ResourceUtil.getString(R.string.follow_success));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Param.ofType1("toUsername", author.userId));
    }

    public void unfollowUser(FollowItemBean author, int position) {
        if (!LoginChecker.isLoggedIn()) {
            return;
        }
        // 关注埋点
        ForumTracker.reportFollowResult("", author.userId, "");
        // Unlike followUser, there is no network check here, and the returned status is stored
        // without remapping.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.delUserFollowUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {
            @Override
            public void onResult(Object result, boolean fromCache) {
                super.onResult(result, fromCache);
                if (!isViewAttached()) {
                    return;
                }
                try {
                    JSONObject json = new JSONObject(result.toString());
                    int followStatus = json.optInt("data");
                    author.followState = followStatus;
                    getView().recyclerView.getAdapter().notifyItemChanged(position);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Param.ofType1("toUsername", author.userId));
    }

    /**
     * Finds the first row whose userId equals authorId, sets its status and redraws it; every item
     * is cast to FollowItemBean, and if nothing matches the list is left unchanged.
     */
    public void updateFollowStatus(String authorId, int status) {
        BaseAdapter adapter = getView().recyclerView.getAdapter();
        List<? extends ListItem> items = adapter.getItems();
        for (int i = 0; i < items.size(); i++) {
            FollowItemBean item = (FollowItemBean) items.get(i);
            if (item.userId.equals(authorId)) {
                item.followState = status;
                adapter.notifyItemChanged(i);
                break;
            }
        }
    }

}
