/*
 * Runs a user's home page: onCreate reads the target username from the fragment arguments and
 * decides whether it is the viewer's own page, and loadUserInfo then fetches the profile, builds
 * userInfo, fills the header and calls loadAllTabs. The three tab loaders (dynamic, chapter,
 * topic) each read their tab's page counter and request that page. Each strips a leading MenuItem2
 * placeholder, appends the parsed topics and advances the counter while the server reports more
 * pages. Tab indices shift by one depending on whether the user is an author, so getTabTitles,
 * loadTabByIndex and the loaders must agree on that layout. Follow and unfollow update
 * userInfo.followStatus and set the screen result, and the avatar's blurred background supplies
 * the colour for the title gradient.
 */
package app.user.presenter;

import android.animation.Animator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.VectorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.base.recyclerview.BaseAdapter;
import com.dralaro.reader.ugc.model.bean.SimpleBookBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.user.ui.fragment.UserHomeFragment;
import com.dralaro.reader.widget.view.BasePageRecyclerView;
import com.dralaro.reader.widget.view.BlurImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import account.VipUtil;
import app.anim.AnimatorEndListener;
import app.api.ApiEndpoints;
import app.forum.ForumTracker;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.items.ProfileBean;
import app.login.LoginChecker;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.net.ToastCallback;
import app.permission.ToastUtil;
import app.recycler.ListItem;
import app.ui.AnimUtil;
import app.ugc.ReplyPresenter;
import app.ugc.UgcBeanParser;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import ui.codes.IdConstants;
import ui.dialog.DialogCallback;
import ui.items.MenuItem2;

/**
 * desc   : 个人首页
 */
public class UserHomePresenter extends ReplyPresenter<UserHomeFragment> {
    /**
     * Sent as the "size" parameter with every tab request.
     */
    public final int pageSize = 10;
    /**
     * 1 means the viewer's own page and 2 means someone else's; set only in onCreate, and stays 0
     * when the fragment has no arguments.
     */
    public int pageType;
    /**
     * The user whose page is shown; sent as "targetName" for loads and "toUsername" for follow
     * changes.
     */
    public String userName;
    /**
     * Lets the viewer see their own private tabs and picks between the follow layout and the edit
     * button.
     */
    public boolean isSelf;

    /**
     * Null until the first successful loadUserInfo; loadAllTabs, loadTabByIndex and followAction
     * check for null, but loadChapterTab and loadTopicTab dereference it directly.
     */
    public ProfileBean userInfo;
    /**
     * Created lazily by prepareResult and reused, so later follow changes overwrite the same
     * extras.
     */
    public Intent resultIntent;

    /**
     * 作者首页只显示动态、作品、话题
     * 读者首页只显示作品、话题
     */
    public ArrayList<String> getTabTitles(boolean isAuthor) {
        // The order here must match the indices the loaders use: for an author 0 is dynamic, 1
        // chapter and 2 topic; for a reader 0 is chapter and 1 topic.
        ArrayList<String> titles = new ArrayList<>();
        if (isAuthor) {
            titles.add(ResourceUtil.getString(R.string.common_tab_dynamic));
        }
        titles.add(ResourceUtil.getString(R.string.common_tab_chapter));
        titles.add(ResourceUtil.getString(R.string.common_tab_topic));
        return titles;
    }

    public void loadAllTabs() {
        if (userInfo == null) {
            return;
        }

        // Another user's page with privacy switched on loads nothing and shows a tip in every tab
        // instead.
        if (isSelf || !userInfo.privacyEnabled) {

            if (userInfo.isAuthor()) {
                loadDynamicTab();
            }
            loadChapterTab();
            loadTopicTab();

        } else {
            // Each page view is cleared and its empty view hidden, then it gets a single type 1
            // MenuItem2 carrying the privacy text; removePlaceholder later strips that item if the
            // tab loads.
            for (BasePageRecyclerView tabView : getView().tabPagingLayout.getPageViews()) {
                tabView.setEmptyState(false);
                tabView.setItems(null, true);
                tabView.getCompositeView().hideEmpty();
                tabView.getAdapter().addItem(new MenuItem2(1,
                        ResourceUtil.getString(R.string.user_home_privacy_tip)));
                tabView.getAdapter().notifyDataSetChanged();
            }
        }
    }

    /**
     * Maps a tab position to its loader. For an author any index above 1 loads topics, and for a
     * reader any nonzero index does.
     */
    public void loadTabByIndex(int index) {
        if (userInfo == null) {
            return;
        }

        if (userInfo.isAuthor()) {
            if (index == 0) {
                loadDynamicTab();
            } else if (index == 1) {
                loadChapterTab();
            } else {
                loadTopicTab();
            }
        } else {
            if (index == 0) {
                loadChapterTab();
            } else {
                loadTopicTab();
            }
        }
    }

    // 加载用户信息
    public void loadUserInfo() {
        // The request carries targetName; the callback logs under the tag "CCC".
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.myPageInfoUrl, new TaggedLogCallback<JSONObject>("CCC") {

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                super.onResult(data, isCache);
                if (!isViewAttached()) {
                    return;
                }

                // followColor is set to the float-white colour on success and the general
                // background colour on error, and the title icons are tinted to match.
                followColor = ResourceUtil.getColor(R.color.Bg_FloatWhite);
                updateTitleIcons(true);

                // Clears a previous error state before the content is filled in.
                getView().tabPagingLayout.setEmptyState(false, null);

                JSONObject infoJson = data.optJSONObject("userInfo");
                JSONObject countJson = data.optJSONObject("count");
                JSONArray books = data.optJSONArray("authorBooks");
                int bookTotal = data.optInt("authorBooksTotal");

                // userInfo is rebuilt only when the response has a userInfo object. privacyEnabled
                // and followStatus come from the top level of the response, not from infoJson.
                if (infoJson != null) {
                    userInfo = new ProfileBean();
                    userInfo.userName = infoJson.optString("username");
                    userInfo.nick = infoJson.optString("nick");
                    userInfo.avatar = infoJson.optString("avatar");
                    userInfo.introduction = infoJson.optString("introduction");
                    userInfo.officialIntroduction = infoJson.optString("officialIntroduction");
                    userInfo.userType = infoJson.optInt("type");
                    userInfo.privacyEnabled = data.optBoolean("userSwitch");
                    userInfo.followStatus = data.optInt("flwStatus");
                    userInfo.bookTotal = bookTotal;
                    if (countJson != null) {
                        userInfo.likeCount = countJson.optInt("allLike");
                        userInfo.topicCount = countJson.optInt("");
                        userInfo.replyCount = countJson.optInt("");
                    }
                }
                // A response without profile data goes through onError with code -4 unless an
                // earlier load already set userInfo, in which case the old profile is kept.
                if (userInfo == null) {
                    onError(new NetException(-4, ResourceUtil.getString(R.string.data_error)));
                    return;
                }

                // The tabs must exist before loadAllTabs, because the loaders look up page views
                // by index.
                getView().initTabs(userInfo.isAuthor());

                List<SimpleBookBean> bookList = new ArrayList<>();
                if (books != null) {
                    SimpleBookBean bookInfo;
                    // Every field of a book is read from the same array element; the list keeps
                    // the server's order.
                    for (int i = 0; i < books.length(); i++) {
                        bookInfo = new SimpleBookBean();
                        bookInfo.bookId = books.optJSONObject(i).optInt("");
                        bookInfo.name = books.optJSONObject(i).optString("showName");
                        bookInfo.coverUrl = books.optJSONObject(i).optString("");
                        bookInfo.author = books.optJSONObject(i).optString("authorName");
                        bookInfo.desc = books.optJSONObject(i).optString("description");
                        bookInfo.textNum = books.optJSONObject(i).optInt("wordNum");
                        bookInfo.isFinish = books.optJSONObject(i).optInt("isFinish");
                        bookInfo.type = books.optJSONObject(i).optString("levelTwoName");
                        bookList.add(bookInfo);
                    }
                }

                getView().headView.fixHeadView.bindUserInfo(userInfo);
                getView().userInfoView.setUserInfo(userInfo.avatar, userInfo.nick, userInfo.userName, userInfo.isFollowed());
                getView().userInfoView.followLayout.setVisibility(isSelf ? View.GONE : View.VISIBLE);
                getView().userInfoView.editButton.setVisibility(isSelf ? View.VISIBLE : View.GONE);
                loadBackgroundBlur(userInfo.avatar);

                // The works section appears only when at least one book arrived. The last argument
                // is true when fewer books were sent than the total, e.g. 3 of 10 gives true.
                if (bookList.size() > 0) {
                    String title = isSelf ? ResourceUtil.getString(R.string.user_home_my_book) :
                            ResourceUtil.getString(R.string.user_home_ta_book);
                    getView().headView.authorWorksView.setWorks(bookList, title, bookList.size() < userInfo.bookTotal);
                    getView().tabPagingLayout.setTopMaskVisible(true);
                }

                // Tabs load only after the header is bound and the tab layout is built for the
                // right user type.
                loadAllTabs();
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }

                // For these three codes the server's message is shown in the empty state; any
                // other code shows the default empty view.
                if (e.code == 7000 || e.code == 7001 || e.code == 7002) {
                    getView().tabPagingLayout.setEmptyState(true, e.msg);
                } else {
                    getView().tabPagingLayout.setEmptyState(true, null);
                }
                followColor = ResourceUtil.getColor(R.color.Bg_GeneralBg);
                updateTitleIcons(false);
            }
        }, Param.ofType1("targetName", userName));
    }

    /**
     * 动态
     */
    private void loadDynamicTab() {
        // The dynamic tab is always the first tab, because it is loaded only for authors.
        int tabIndex = 0;
        // Read once when the request starts and captured by both callbacks, so first-page handling
        // depends on the page that was requested, not on the counter at reply time.
        int page = getView().tabPagingLayout.getPageCount(tabIndex);

        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.myDynamicListUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                super.onResult(data, isCache);
                if (!isViewAttached()) {
                    return;
                }
                JSONArray topicList = data.optJSONArray("topicList");
                JSONObject talkMap = data.optJSONObject("talkMap");
                JSONObject pageInfo = data.optJSONObject("page");
                // A missing page object counts as no further pages.
                boolean hasNext = pageInfo != null && pageInfo.optBoolean("hasNext");

                BasePageRecyclerView contentView = getView().tabPagingLayout.getPageView(tabIndex);
                BaseAdapter adapter = contentView.getAdapter();
                List<ListItem> items = adapter.getItems();
                // Removes an empty, error or privacy placeholder left at the top so real items are
                // not shown after it.
                removePlaceholder(items);

                List<ListItem> topicItems = new ArrayList<>();
                if (topicList != null) {
                    JSONObject item;
                    TopicBean topic;
                    for (int i = 0; i < topicList.length(); i++) {
                        item = topicList.optJSONObject(i);
                        // Topics are parsed against talkMap, and the action text shown on the
                        // profile comes from each topic's channel.
                        topic = UgcBeanParser.parseTopic(item, talkMap);
                        topic.viewType = IdConstants.VIEW_TYPE_DYNAMIC;
                        topic.mIsLike = UgcBeanParser.isTopicLiked(topic.topicId);
                        topic.profileBean.actionDesc = UgcBeanParser.getActionDesc(topic.channel);
                        topicItems.add(topic);
                    }
                }

                // Without a next page the last new item is flagged isLastItem. Otherwise the
                // counter is advanced, e.g. from 1 to 2, so the next call asks for the following
                // page.
                if (!hasNext) {
                    // 没有更多
                    if (topicItems.size() > 0) {
                        topicItems.get((topicItems.size() - 1)).isLastItem = true;
                    }
                } else {
                    getView().tabPagingLayout.incrementPageCount(tabIndex);
                }

                // 分页加载
                if (page == 1) {
                    contentView.setEmptyState(false);
                    if (topicItems.size() <= 0) {
                        // 没有数据
                        adapter.addItem(new MenuItem2(1));
                        contentView.setItems(null, true);
                        adapter.notifyDataSetChanged();
                        getView().refreshTab(tabIndex);
                    } else {
                        // 有数据
                        getView().reloadTab(tabIndex);
                        contentView.showItems(topicItems, !hasNext);
                    }
                } else {
                    contentView.setItems(topicItems, !hasNext);
                }
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }

                // A first-page failure replaces any leading placeholder with a type 2 MenuItem2
                // and keeps load-more on so the user can retry; a later page failure shows the
                // list's own error footer.
                if (page == 1) {
                    BasePageRecyclerView contentView = getView().tabPagingLayout.getPageView(tabIndex);
                    BaseAdapter contentAdapter = contentView.getAdapter();
                    List<ListItem> items = contentAdapter.getItems();
                    if (items.size() > 0 && items.get(0) instanceof MenuItem2) {
                        items.remove(0);
                    }
                    getView().tabPagingLayout.getPageView(tabIndex).setEmptyState(false);
                    contentAdapter.addItem(new MenuItem2(2));
                    getView().tabPagingLayout.getPageView(tabIndex).setLoadMoreEnabled(true);
                    getView().refreshTab(tabIndex);
                } else {
                    getView().tabPagingLayout.getPageView(tabIndex).showError();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("targetName", userName),
                Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", String.valueOf(pageSize)));
    }

    /**
     * 作品
     */
    public void loadChapterTab() {
        // The chapter tab is index 1 for an author and 0 for a reader.
        int tabIndex = userInfo.isAuthor() ? 1 : 0;
        int page = getView().tabPagingLayout.getPageCount(tabIndex);
        // The page view is looked up here, before the request; the other two loaders look it up
        // inside the callback.
        BasePageRecyclerView contentView = getView().tabPagingLayout.getPageView(tabIndex);

        // This request goes through getFromNet without the NET_ONLY mode that the dynamic and
        // topic requests pass.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.myChapterListUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                super.onResult(data, isCache);
                if (!isViewAttached()) {
                    return;
                }
                // Only this loader checks for a null response.
                if (data == null) {
                    return;
                }
                JSONArray topicList = data.optJSONArray("topicList");
                JSONObject pageInfo = data.optJSONObject("page");
                boolean hasNext = pageInfo != null && pageInfo.optBoolean("hasNext");

                BaseAdapter adapter = contentView.getAdapter();
                List<ListItem> items = adapter.getItems();
                removePlaceholder(items);

                List<ListItem> topicItems = new ArrayList<>();
                if (topicList != null) {
                    JSONObject item;
                    TopicBean topic;
                    for (int i = 0; i < topicList.length(); i++) {
                        item = topicList.optJSONObject(i);
                        // Chapter topics are parsed without a talkMap and drawn with view style 1.
                        topic = UgcBeanParser.parseTopic(item, null);
                        topic.viewType = IdConstants.VIEW_TYPE_CHAPTER;
                        topic.mIsLike = UgcBeanParser.isTopicLiked(topic.topicId);
                        topic.mViewStyle = 1;
                        topicItems.add(topic);
                    }
                }

                if (!hasNext) {
                    // 没有更多
                    if (topicItems.size() > 0) {
                        topicItems.get((topicItems.size() - 1)).isLastItem = true;
                    }
                } else {
                    getView().tabPagingLayout.incrementPageCount(tabIndex);
                }

                // 分页加载
                if (page == 1) {
                    contentView.setEmptyState(false);
                    if (topicItems.size() <= 0) {
                        // 没有数据
                        adapter.addItem(new MenuItem2(1));
                        contentView.setItems(null, true);
                        adapter.notifyDataSetChanged();
                        getView().refreshTab(tabIndex);
                    } else {
                        // 有数据
                        getView().reloadTab(tabIndex);
                        contentView.showItems(topicItems, !hasNext);
                    }
                } else {
                    contentView.setItems(topicItems, !hasNext);
                }
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }

                if (page == 1) {
                    BasePageRecyclerView contentView;
                    BaseAdapter adapter;
                    List<ListItem> items;
                    contentView = getView().tabPagingLayout.getPageView(tabIndex);
                    adapter = contentView.getAdapter();
                    items = adapter.getItems();
                    if (items.size() > 0 && items.get(0) instanceof MenuItem2) {
                        items.remove(0);
                    }
                    getView().tabPagingLayout.getPageView(tabIndex).setEmptyState(false);
                    adapter.addItem(new MenuItem2(2));
                    getView().tabPagingLayout.getPageView(tabIndex).setLoadMoreEnabled(true);
                    getView().refreshTab(tabIndex);
                } else {
                    getView().tabPagingLayout.getPageView(tabIndex).showError();
                }
            }
        }, Param.ofType1("targetName", userName),
                Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", String.valueOf(pageSize)));
    }

    /**
     * 话题
     */
    public void loadTopicTab() {
        // The topic tab is the last tab, index 2 for an author and 1 for a reader.
        int tabIndex = userInfo.isAuthor() ? 2 : 1;
        int page = getView().tabPagingLayout.getPageCount(tabIndex);

        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.myTopicListUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onResult(JSONObject data, boolean isCache) {
                super.onResult(data, isCache);
                if (!isViewAttached()) {
                    return;
                }
                JSONArray topicList = data.optJSONArray("topicList");
                JSONObject talkMap = data.optJSONObject("talkMap");
                JSONObject pageInfo = data.optJSONObject("page");
                boolean hasNext = pageInfo != null && pageInfo.optBoolean("hasNext");

                BasePageRecyclerView contentView = getView().tabPagingLayout.getPageView(tabIndex);
                BaseAdapter adapter = contentView.getAdapter();
                List<ListItem> items = adapter.getItems();
                removePlaceholder(items);

                List<ListItem> topicItems = new ArrayList<>();
                if (topicList != null) {
                    JSONObject item;
                    TopicBean topic;
                    for (int i = 0; i < topicList.length(); i++) {
                        item = topicList.optJSONObject(i);
                        topic = UgcBeanParser.parseTopic(item, talkMap);
                        topic.viewType = IdConstants.VIEW_TYPE_TOPIC;
                        topic.mIsLike = UgcBeanParser.isTopicLiked(topic.topicId);
                        topicItems.add(topic);
                    }
                }

                if (!hasNext) {
                    // 没有更多
                    if (topicItems.size() > 0) {
                        topicItems.get((topicItems.size() - 1)).isLastItem = true;
                    }
                } else {
                    getView().tabPagingLayout.incrementPageCount(tabIndex);
                }

                // 分页加载
                if (page == 1) {
                    contentView.setEmptyState(false);
                    if (topicItems.size() <= 0) {
                        // 没有数据
                        adapter.addItem(new MenuItem2(1));
                        contentView.setItems(null, true);
                        adapter.notifyDataSetChanged();
                        getView().refreshTab(tabIndex);
                    } else {
                        // 有数据
                        getView().reloadTab(tabIndex);
                        contentView.showItems(topicItems, !hasNext);
                    }
                } else {
                    contentView.setItems(topicItems, !hasNext);
                }
            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }

                if (page == 1) {
                    BasePageRecyclerView contentView = getView().tabPagingLayout.getPageView(tabIndex);
                    BaseAdapter contentAdapter = contentView.getAdapter();
                    List<ListItem> items = contentAdapter.getItems();
                    if (items.size() > 0 && items.get(0) instanceof MenuItem2) {
                        items.remove(0);
                    }
                    getView().tabPagingLayout.getPageView(tabIndex).setEmptyState(false);
                    contentAdapter.addItem(new MenuItem2(2));
                    getView().tabPagingLayout.getPageView(tabIndex).setLoadMoreEnabled(true);
                    getView().refreshTab(tabIndex);
                } else {
                    getView().tabPagingLayout.getPageView(tabIndex).showError();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("targetName", userName),
                Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", String.valueOf(pageSize)));
    }

    /**
     * 关注该用户
     */
    public void followUser() {
        // Following needs a login; the tracking report is sent before the request, whatever its
        // outcome.
        if (!LoginChecker.checkLogin()) {
            return;
        }
        ForumTracker.reportFollowResult("", userName, "");
        // The callback is given the follow-error text for failures.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.addUserFollowUrl,
                new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {

                    @Override
                    public void onResult(Object data, boolean isCache) {
                        super.onResult(data, isCache);
                        if (!isViewAttached()) {
                            return;
                        }
                        JSONObject result;
                        try {
                            // The response is parsed again from its string form, and its integer
                            // "data" becomes the new followStatus. If parsing fails, the exception
                            // is only logged and the UI is left unchanged.
                            result = new JSONObject(data.toString());
                            userInfo.followStatus = result.optInt("data");
                            getView().headView.fixHeadView.setFollowState(true);
                            getView().userInfoView.setFollowed(true);
                            ToastUtil.showToast(ResourceUtil.getString(R.string.follow_success));
                            // Records the new status so the previous screen can update its own
                            // view.
                            prepareResult();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, Param.ofType1("toUsername", userName));
    }

    /**
     * 取消关注这个用户
     */
    public void unfollowUser() {
        if (!LoginChecker.checkLogin()) {
            return;
        }
        // Sends the same tracking report as followUser, also before the request.
        ForumTracker.reportFollowResult("", userName, "");
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.delUserFollowUrl,
                new ToastCallback<Object>(ResourceUtil.getString(R.string.follow_error)) {

                    @Override
                    public void onResult(Object data, boolean isCache) {
                        super.onResult(data, isCache);
                        if (!isViewAttached()) {
                            return;
                        }
                        JSONObject result;
                        try {
                            // Parsed the same way as in followUser; no success toast is shown
                            // here.
                            result = new JSONObject(data.toString());
                            userInfo.followStatus = result.optInt("data");
                            getView().headView.fixHeadView.setFollowState(false);
                            getView().userInfoView.setFollowed(false);
                            prepareResult();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    // Adds a cancel-specific toast on top of the base error handling.
                    @Override
                    public void onError(NetException e) {
                        super.onError(e);
                        ToastUtil.showToast(ResourceUtil.getString(R.string.follow_cancel_error));
                    }
                }, Param.ofType1("toUsername", userName));
    }

    /**
     * Fades the loading animation's alpha from 1 to 0 over 400 ms, then hides it and stops it. The
     * attach check is needed because the end callback fires later.
     */
    private void hideLoadingView() {
        // 加载动画淡出后隐藏
        AnimUtil.animateAlpha(getView().headView.fixHeadView.loadingAnimation, 400L, new AnimatorEndListener() {

            @Override
            public void onAnimationEnd(Animator animator) {
                if (!isViewAttached()) {
                    return;
                }
                getView().headView.fixHeadView.loadingAnimation.setVisibility(View.GONE);
                getView().headView.fixHeadView.loadingAnimation.cancelAnimation();
            }
        }, 1.0F, 0.0F);
    }

    /**
     * Only the first item is examined, and it is removed only if it is a MenuItem2, which is where
     * the loaders put placeholders.
     */
    private void removePlaceholder(List<ListItem> items) {
        if (items.size() > 0 && items.get(0) instanceof MenuItem2) {
            items.remove(0);
        }
    }

    /**
     * Assigned in the loadUserInfo callbacks: float-white after a successful load, general
     * background after an error.
     */
    public int followColor;

    /**
     * true tints the back and more icons float-white for use over the image; false uses the
     * general background colour. Both views are null-checked because the layout may not have them.
     */
    public void updateTitleIcons(boolean hasImage) {
        if (getView().homeTitleBar != null) {
            int color = ResourceUtil.getColor(hasImage ? R.color.Text_FloatWhite : R.color.Bg_GeneralBg);

            VectorDrawable backIcon = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_left, color);
            getView().homeTitleBar.setLeftIcon(backIcon);

            if (getView().moreButton != null) {
                VectorDrawable moreIcon = ImageUtil.getVectorDrawable(R.drawable.ic_more, color);
                getView().moreButton.setImageDrawable(moreIcon);
            }
        }
    }

    /**
     * Loads the avatar. With a bitmap, the header and the title bar are blurred from that same
     * bitmap. If only a drawable arrives, both fall back to a fully opaque grey mask.
     */
    public void loadBackgroundBlur(String url) {
        ImageLoader.loadPathWithCallback(url, new ImageCallback() {

            @Override
            public void onBitmapLoaded(String originalUrl, @NonNull Bitmap bitmap) {
                if (!isViewAttached()) {
                    return;
                }

                hideLoadingView();

                // The listener is installed before setBlurImage so the colour taken from the image
                // reaches applyTopGradient.
                getView().blurBackground.setListener(new BlurImageView.OnColorListener() {

                    @Override
                    public void onColorChanged(int mostColor) {
                        applyTopGradient(mostColor);
                    }
                });

                getView().headView.fixHeadView.avatar.setImageBitmap(bitmap);

                // 设置背景图
                // 头部背景
                getView().blurBackground.setBlurImage(url, bitmap, false, 3);

                // 顶部背景
                getView().titleBlurBackground.loadBlurImage(url, bitmap, false, 3, 0, 3);
            }

            @Override
            public void onDrawableLoaded(String originalUrl, @Nullable Drawable drawable) {
                if (!isViewAttached()) {
                    return;
                }

                hideLoadingView();

                // 默认背景颜色
                int defaultColor = ResourceUtil.getColor(R.color.color_666666);

                // 头部背景
                getView().blurBackground.maskView.setBackgroundColor(defaultColor);
                getView().blurBackground.setMaskAlpha(1.0F);

                // 顶部背景
                getView().titleBlurBackground.maskView.setBackgroundColor(defaultColor);
                getView().titleBlurBackground.setMaskAlpha(1.0F);

                // 顶部背景渐变
                applyTopGradient(defaultColor);
            }
        });
    }

    /**
     * Paints the title mask with endColor and sets a vertical gradient from transparent at the top
     * to endColor at the bottom.
     */
    private void applyTopGradient(int endColor) {
        if (!isViewAttached()) {
            return;
        }

        // 蒙版
        getView().titleMaskView.setPaintColor(endColor);

        // 顶部渐变
        GradientDrawable gradual = new GradientDrawable();
        gradual.setOrientation(GradientDrawable.Orientation.TOP_BOTTOM);
        int[] colors = new int[2];
        colors[0] = ResourceUtil.getColor(R.color.transparent);
        colors[1] = endColor;
        gradual.setColors(colors);
        getView().titleGradualView.setBackground(gradual);
    }

    /**
     * Searches only the visible tab and updates the first topic with this id. The like flag is
     * toggled when it differs from the stored like state, and the method returns without redrawing
     * when counts and flag are unchanged. E.g. flag false, stored true, counts 5 and 2: the flag
     * becomes true, the counts are set and only that row is refreshed.
     */
    public void updateTopicLike(String topicId, int likeNum, int replyNum) {
        if (TextUtils.isEmpty(topicId)) {
            // 帖子内容错误
            return;
        }

        BasePageRecyclerView contentView = getView().tabPagingLayout.getCurrentPageView();
        BaseAdapter adapter = contentView.getAdapter();
        List<ListItem> items = adapter.getItems();
        boolean change = false;
        ListItem item;
        TopicBean topic;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item instanceof TopicBean) {
                topic = (TopicBean) item;
                if (topic.topicId.equals(topicId)) {
                    boolean isLike = UgcBeanParser.isTopicLiked(topicId);
                    if (topic.mIsLike != isLike) {
                        change = true;
                    }
                    if (change) {
                        topic.mIsLike = !topic.mIsLike;
                    }
                    if (topic.replyNum == replyNum && topic.likeNum == likeNum && !change) {
                        return;
                    }
                    topic.replyNum = replyNum;
                    topic.likeNum = likeNum;
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }

    /**
     * Removes the first topic with this id from the visible tab only, then redraws the whole list.
     */
    public void removeTopic(String topicId) {
        if (TextUtils.isEmpty(topicId)) {
            // 帖子内容错误
            return;
        }

        BasePageRecyclerView contentView = getView().tabPagingLayout.getCurrentPageView();
        BaseAdapter adapter = contentView.getAdapter();
        List<ListItem> items = adapter.getItems();
        ListItem item;
        TopicBean topic;
        for (int i = 0; i < items.size(); i++) {
            item = items.get(i);
            if (item instanceof TopicBean) {
                topic = (TopicBean) item;
                if (topic.topicId.equals(topicId)) {
                    items.remove(topic);
                    adapter.notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    /**
     * 准备要返回到上个页面的结果参数
     */
    private void prepareResult() {
        // Each call rewrites the same two extras with the current userName and followStatus.
        if (resultIntent == null) {
            resultIntent = new Intent();
        }
        resultIntent.putExtra("user_name", userName);
        resultIntent.putExtra("follow_status", userInfo.followStatus);
        // -1 is Activity.RESULT_OK.
        getView().setResult(-1, resultIntent);
    }

    public void followAction() {
        // No network or no loaded profile gives the network error toast instead of a request.
        if (NetUtil.isInvalid() || userInfo == null) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        // A followed user gets a confirmation dialog showing their display name before
        // unfollowing; a user who is not followed is followed straight away.
        if (userInfo.isFollowed()) {
            // 已关注则取消关注
            ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.follow_cancel_tip,
                    VipUtil.getDisplayName(userInfo.userName, userInfo.nick)), new DialogCallback() {

                @Override
                public void onClick(int code, Object data) {
                    // Only dialog code 11 triggers the unfollow; any other code does nothing.
                    switch (code) {
                        case 11: {
                            unfollowUser();
                            break;
                        }
                    }
                }
            });
        } else {
            // 未关注则添加关注
            followUser();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments userName stays null, pageType 0 and isSelf false.
        Bundle bundle = getView().getArguments();
        if (bundle != null) {

            // The "" default keeps userName non-null whenever arguments exist.
            userName = bundle.getString("toUserName", "");
            // 1：本人主页，2：他人主页
            pageType = userName != null && userName.equals(VipUtil.getUserName()) ? 1 : 2;
            isSelf = pageType == 1;
        }
    }
}
