/*
 * Drives a two-tab follow list: tab 0 lists followed users and tab 1 followed talks. Each tab is
 * fetched from its own URL with the same query params, and its rows are read from the response's
 * "records" array. onCreate reads the profile's userName from the fragment arguments and sets
 * userType, and both the request params and normalizeState depend on it, so it has to run before
 * the first load. parseItem turns each record into a FollowItemBean with viewType 1 for users and
 * 2 for talks. The follow and unfollow methods call the server and, on success, write the new
 * followState into the bean and redraw its row, while the updateFollowBy methods sync a row from a
 * change made elsewhere.
 */
package app.user.presenter;

import android.os.Bundle;

import androidx.annotation.NonNull;

import com.dralaro.reader.base.fragment.BaseSimpleTabPageFragment;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.user.ui.fragment.FollowFragment;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import account.VipUtil;
import app.api.ApiEndpoints;
import app.forum.ForumTracker;
import app.list.TabListPresenter;
import app.net.SignedNetHelper;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ui.TextFormatter;
import app.login.LoginChecker;
import userbean.FollowItemBean;
import net.ellazo.Param;

public class FollowPresenter extends TabListPresenter<FollowFragment> {

    /**
     * Name of the user whose follow lists are shown, taken from the arguments in onCreate and sent
     * as toUsername; null until then or when the argument is absent.
     */
    public String userName;

    /**
     * Set to true once an unfollow succeeds; the two follow methods leave it alone, and nothing
     * here clears it.
     */
    public boolean followChanged;

    /**
     * 1 when userName is the logged-in user, 2 for anyone else, and 0 if onCreate found no
     * arguments; sent as the state param and consulted by normalizeState.
     */
    public int userType;

    @Override
    public String[] getListKeys() {
        // Both tabs read their rows from a top-level "records" array; the array index is the tab
        // position, as in getUrls and parseItem.
        return new String[]{"records", "records"};
    }

    @Override
    public Map<Integer, Param[]> getInitialParams() {
        Map<Integer, Param[]> map = new HashMap<>();
        // One params array is built and put under both tab keys, so users and talks are requested
        // with identical toUsername, state and type values.
        Param[] params = new Param[]{
                Param.ofType1("toUsername", userName),
                Param.ofType1("state", String.valueOf(userType)),
                Param.ofType1("type", String.valueOf(1))
        };
        map.put(0, params);
        map.put(1, params);
        return map;
    }

    @Override
    public String[] getUrls() {
        // Index 0 is the user-follow list and index 1 the talk-follow list, matching the position
        // branches in parseItem.
        return new String[]{ApiEndpoints.userFollowListUrl, ApiEndpoints.talkFollowListUrl};
    }

    @Override
    public boolean isLastPage(@NonNull JSONObject body, int page, int position) {
        // A missing "pages" field reads as 0, so every page then counts as last; with pages 3,
        // page 2 returns false and page 3 returns true.
        int pages = body.optInt("pages");
        return page >= pages;
    }

    @Override
    public <V extends ListItem> V parseItem(@NonNull JSONObject data, int page, int position) {
        // position is the tab index: 0 builds a user row, and any other value builds a talk row.
        if (position == 0) {// user follow
            FollowItemBean bean = new FollowItemBean();
            String userName = data.optString("userName");
            String targetUserName = data.optString("");
            int status = data.optInt("status");
            JSONObject obj = data.optJSONObject("object");
            // Name, description, avatar and type come only from the nested "object"; without it
            // the bean keeps its defaults but still gets its state and user names.
            if (obj != null) {
                String nickName = obj.optString("nick");
                String avatar = obj.optString("avatar");
                String introduction = obj.optString("introduction");
                bean.name = VipUtil.getDisplayName(targetUserName, nickName);
                bean.description = introduction;
                bean.avatar = avatar;
                bean.type = obj.optInt("type");
            }
            // User rows pass the server status through normalizeState, so on another user's list a
            // status of 2 is shown as 1.
            bean.followState = normalizeState(status);
            bean.userName = userName;
            bean.targetUserName = targetUserName;
            bean.viewType = 1;
            return (V) bean;
        } else {// talk follow
            FollowItemBean bean = new FollowItemBean();
            String userName = data.optString("userName");
            int status = data.optInt("status");
            int fansNum = data.optInt("fansNum");
            JSONObject obj = data.optJSONObject("object");
            if (obj != null) {
                String talkName = obj.optString("talkName");
                String brief = obj.optString("brief");
                String talkImg = obj.optString("talkImg");
                bean.talkId = obj.optString("talkID");
                bean.name = talkName;
                bean.avatar = talkImg;
                bean.brief = brief;
            }
            // A talk row's description is its follower count in compact form, not a text field
            // from the record.
            bean.description = TextFormatter.formatCompactCount(fansNum);
            // Talk status is stored as sent, without normalizeState.
            bean.followState = status;
            bean.userName = userName;
            bean.viewType = 2;
            return (V) bean;
        }
    }

    /**
     * Follows the talk on the row, but only if LoginChecker reports a login. On success the bean's
     * state becomes 1, only that row is redrawn, and a success toast is shown; if the view has
     * detached, the bean is left unchanged.
     */
    public void followTalk(FollowItemBean itemBean, int position) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        ForumTracker.reportFollowResult("", itemBean.talkId, "");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.addTalkFollowUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {
            @Override
            public void onResult(Object data, boolean isCachedData) {
                super.onResult(data, isCachedData);
                if (!isViewAttached()) {
                    return;
                }
                itemBean.followState = 1;
                getView().getAdapter().notifyItemChanged(position);
                ToastUtil.showToast(ResourceUtil.getString(R.string.follow_success));
            }
        }, Param.ofType1("toTalk", itemBean.talkId));
    }

    /**
     * Follows the row's target user. Unlike followTalk, the new state is not fixed: it is read
     * from the integer "data" field of the response and normalized, so it matches what the server
     * reports.
     */
    public void followUser(FollowItemBean itemBean, int position) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        ForumTracker.reportFollowResult("", itemBean.targetUserName, "");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.addUserFollowUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {
            @Override
            public void onResult(Object data, boolean isCachedData) {
                super.onResult(data, isCachedData);
                if (!isViewAttached()) {
                    return;
                }
                try {
                    // The result arrives as an Object and is parsed again from its string form; a
                    // parse failure is only logged, and the row keeps its old state.
                    JSONObject obj = new JSONObject(data.toString());
                    int status = normalizeState(obj.optInt("data"));
                    itemBean.followState = status;
                    getView().getAdapter().notifyItemChanged(position);
                    ToastUtil.showToast(ResourceUtil.getString(R.string.follow_success));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Param.ofType1("toUsername", itemBean.targetUserName));
    }

    /**
     * Maps status 2 to 1 only on someone else's list: userType 2 with status 2 gives 1, userType 1
     * with status 2 stays 2, and any other status is returned unchanged.
     */
    public int normalizeState(int status) {
        if (userType == 2 && status == 2) {
            return 1;
        }
        return status;
    }

    /**
     * Unfollows the talk; on success the state is set to 3, the row is redrawn and followChanged
     * is raised, with no toast.
     */
    public void cancelFollowTalk(FollowItemBean itemBean, int position) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        ForumTracker.reportFollowResult("", itemBean.talkId, "");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.delTalkFollowUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_cancel_error)) {
            @Override
            public void onResult(Object data, boolean isCachedData) {
                super.onResult(data, isCachedData);
                if (!isViewAttached()) {
                    return;
                }
                itemBean.followState = 3;
                getView().getAdapter().notifyItemChanged(position);
                followChanged = true;
            }
        }, Param.ofType1("toTalk", itemBean.talkId));
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Without arguments, userName stays null and userType stays 0, and later requests are
        // built from those values.
        Bundle extras = getView().getArguments();
        if (extras != null) {
            userName = extras.getString("BUNDLE_KEY_USER_NAME");
            // A null name never counts as the current user, so it gets userType 2.
            userType = (userName != null && VipUtil.isCurrentUser(userName)) ? 1 : 2;
        }
    }

    /**
     * Unfollows the target user. Like followUser, it takes the resulting state from the response's
     * "data" field through normalizeState, then raises followChanged.
     */
    public void cancelFollowUser(FollowItemBean itemBean, int position) {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        ForumTracker.reportFollowResult("", itemBean.targetUserName, "");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.delUserFollowUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {
            @Override
            public void onResult(Object data, boolean isCachedData) {
                super.onResult(data, isCachedData);
                if (!isViewAttached()) {
                    return;
                }
                try {
                    JSONObject obj = new JSONObject(data.toString());
                    itemBean.followState = normalizeState(obj.optInt("data"));
                    getView().getAdapter().notifyItemChanged(position);
                    followChanged = true;
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, Param.ofType1("toUsername", itemBean.targetUserName));
    }

    /**
     * Syncs a talk row from an outside change. It scans tab 1's items, sets the first one with a
     * matching talkId to 1 when isFollow is true or 3 when it is false, redraws that row and
     * stops; no match changes nothing.
     */
    public void updateFollowByTalkId(String talkId, boolean isFollow) {
        BaseSimpleTabPageFragment fragment = getView();
        BaseAdapter baseAdapter = fragment.getTabAdapter(1);
        List<ListItem> listItems = baseAdapter.getItems();
        for (int i = 0; i < listItems.size(); i++) {
            // Every item scanned in this tab is cast to FollowItemBean, so the tab must hold only
            // those.
            FollowItemBean itemBean = (FollowItemBean) listItems.get(i);
            if (itemBean.talkId.equals(talkId)) {
                itemBean.followState = isFollow ? 1 : 3;
                baseAdapter.notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * Same scan over tab 0, matching targetUserName; followStatus is written as given, without
     * normalizeState.
     */
    public void updateFollowByUsername(String userName, int followStatus) {
        BaseSimpleTabPageFragment fragment = getView();
        BaseAdapter baseAdapter = fragment.getTabAdapter(0);
        List<ListItem> listItems = baseAdapter.getItems();
        for (int i = 0; i < listItems.size(); i++) {
            FollowItemBean itemBean = (FollowItemBean) listItems.get(i);
            if (itemBean.targetUserName.equals(userName)) {
                itemBean.followState = followStatus;
                baseAdapter.notifyItemChanged(i);
                break;
            }
        }
    }
}
