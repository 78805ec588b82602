/*
 * Backs the update-reminder and activity-notification settings page: four setting rows followed by
 * a paged list of followed books, all kept in the shared `items` list that the fragment's adapter
 * displays. The fields `mainSwitchOn`, `updateBookSwitchOn`, `recommendSwitchOn` and
 * `activitySwitchOn` hold the remote push switch states. Each book row is disabled while both the
 * main and book-update switches are on. Call `initSettingItems` before anything else, because the
 * other methods treat the first `pageSize` entries as setting rows. Then `loadSwitchStates`
 * fetches the switches and loads the first book page only when no books are present yet. The click
 * handlers push one switch change to the server and update local state only inside the success
 * callback.
 */
package app.user.presenter;

import android.annotation.SuppressLint;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.user.ui.fragment.UpdateNotifyFragment;
import com.dralaro.reader.widget.widget.SwitchView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.recycler.ListItem;
import analytics.UserEventTracker;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;
import notify.NotifyBookItem;
import notify.NotifySettingItem;
import push.ActionCallback;
import push.PushManager;
import push.PushSwitchHelper;

/**
 * @desc: 上新提醒、活动通知页面-Presenter
 */
public class UpdateNotifyPresenter extends FragmentPresenter<UpdateNotifyFragment> {
    // 列表顶部设置项数量
    public static int pageSize = 4;
    // 声音与推送的整体开关 true: 开启 false: 关闭
    public boolean mainSwitchOn = false;
    // 追更推荐书籍上新消息接收开关状态
    public boolean updateBookSwitchOn = false;
    // 推荐书籍更新消息接收开关状态
    public boolean recommendSwitchOn = false;
    // 免费活动通知消息接收开关状态
    public boolean activitySwitchOn = false;
    // 追更列表是否到底
    public boolean lastPage = true;
    // 列表
    public ArrayList<ListItem> items = new ArrayList<>();

    /**
     * 核对书籍数量是否大于设置项数量，并更新书籍项的首尾标记
     */
    private void updateItemFlags() {
        // Books start at index `pageSize`, so with 7 items and pageSize 4 the books sit at 4, 5
        // and 6; 4 is marked first and 6 last, and a single book at 4 gets both flags.
        if (items.size() > pageSize) {
            // Every book's flags are cleared first so that a row which used to be first or last,
            // before a removal or a new page, loses its stale flag.
            for (int i = pageSize; i < items.size(); i++) {
                ((NotifyBookItem) items.get(i)).first = false;
                ((NotifyBookItem) items.get(i)).last = false;
                if (i == pageSize) {
                    // 第一本书籍
                    ((NotifyBookItem) items.get(pageSize)).first = true;
                }
                if (i == items.size() - 1) {
                    // 最后一项
                    ((NotifyBookItem) items.get(i)).last = true;
                }
            }
        }
    }

    /**
     * 刷新View
     */
    @SuppressLint("NotifyDataSetChanged")
    private void notifyAdapterChanged() {
        // The whole list is redrawn because one switch change can alter the enabled state of every
        // book row.
        getView().recyclerView.getAdapter().notifyDataSetChanged();
    }

    /**
     * 解析书籍item
     *
     * @param object json对象
     * @return 书籍item
     */
    private NotifyBookItem parseBookItem(@NonNull JSONObject object) {
        // Missing keys fall back to `optInt`/`optString` defaults; the resource type defaults to 1
        // when absent.
        return new NotifyBookItem(
                object.optInt("bookId"),
                object.optString("bookName"),
                object.optString("url"),
                object.optInt("resourceType", 1));
    }

    /**
     * 点击活动通知开关
     *
     * @param switchView   开关控件
     * @param settingItem  点击的项目item
     */
    public void onActivitySwitchClick(SwitchView switchView, NotifySettingItem settingItem) {
        // Turning the switch on while system notifications are blocked opens the system
        // notification settings instead of calling the server; turning it off always goes to the
        // server.
        if (!switchView.isChecked() && !PushSwitchHelper.areNotificationsEnabled()) {
            PushManager.openNotificationSettings(getView().getContext());
        } else {
            // 提交该开关的新状态
            PushSwitchHelper.bindActivitySwitch(switchView.isChecked() ? "0" : "1", new ActionCallback() {
                @Override
                public void onSuccess() {
                    // The callback can arrive after the fragment is gone, so nothing is touched
                    // without an attached view.
                    if (!isViewAttached()) {
                        return;
                    }
                    // 更新状态
                    activitySwitchOn = !switchView.isChecked();
                    // 更新item
                    settingItem.switchOn = !switchView.isChecked();
                    // `isChecked()` still holds the pre-click state here, so all three assignments
                    // store the same inverted value; on failure nothing changes and the switch
                    // stays as it was.
                    switchView.setChecked(!switchView.isChecked());
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }


    /**
     * 初始化基础设置项
     */
    public void initSettingItems() {
        // The insertion order fixes the positions: main switch 0, recommend 1, activity 2,
        // book-update 3, and `removeItem` relies on the book-update row being at index 3.
        items.add(new NotifySettingItem(ResourceUtil.getString(R.string.notify_main_switch_table), ResourceUtil.getString(R.string.notify_main_desc)));
        items.add(new NotifySettingItem(ResourceUtil.getString(R.string.notify_recommend_book_table),
                ResourceUtil.getString(R.string.notify_recommend_book_desc)));
        items.add(new NotifySettingItem(ResourceUtil.getString(R.string.notify_activity_switch_table), null));
        items.add(new NotifySettingItem(ResourceUtil.getString(R.string.notify_update_book_label), null));
    }


    /**
     * 点击追更书籍上新开关
     *
     * @param switchView 上新开关控件
     */
    public void onUpdateSwitchClick(SwitchView switchView) {
        // Same permission guard as the other switches: enabling is blocked until system
        // notifications are allowed.
        if (!switchView.isChecked() && !PushSwitchHelper.areNotificationsEnabled()) {
            PushManager.openNotificationSettings(getView().getContext());
        } else {
            // 提交该开关的新状态
            PushSwitchHelper.bindBookUpdateSwitch(switchView.isChecked() ? "" : "", new ActionCallback() {
                @Override
                public void onSuccess() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // 更新状态
                    updateBookSwitchOn = !switchView.isChecked();
                    // Besides flipping the book-update row, this enables or disables every book
                    // row in one pass.
                    setUpdateBookChecked(!switchView.isChecked());
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * 移除指定位置的项
     *
     * @param index 下标
     */
    public void removeItem(int index) {
        if (!isViewAttached()) {
            return;
        }
        // An out-of-range index is ignored, but the flags and the redraw below still run.
        if (items.size() > index) {
            // The adapter copy and the presenter list are both changed so that they stay in step
            // before `notifyAdapterChanged`.
            getView().recyclerView.getAdapter().removeItem(index);
            items.remove(index);
        }
        updateItemFlags();
        // 列表中只剩设置项时，重置追更开关项
        if (items.size() == pageSize) {
            // Once the last book is removed, the book-update row is hidden and forced off and
            // disabled, matching what `applySwitchStates(false)` sets on first load with no books.
            if (items.get(3) instanceof NotifySettingItem) {
                getView().recyclerView.getRecyclerView().setFooterText(" ");
                NotifySettingItem settingItem = (NotifySettingItem) items.get(3);
                settingItem.visible = false;
                settingItem.switchOn = false;
                settingItem.switchEnabled = false;
            }
        }
        notifyAdapterChanged();
    }

    /**
     * 获取上新提醒列表
     *
     * @param pageNumber 页签
     */
    public void loadNotifyPage(int pageNumber) {
        // Each request asks for 10 books for the given page number; a result is appended to
        // `items` and never replaces it.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.bookUpdateNotifyListUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                // 第一页时需要显示加载失败页面
                if (pageNumber == 1) {
                    // A failed first page replaces the list with the error view; a failed later
                    // page only resets the load-more state so the rows already shown remain.
                    getView().recyclerView.showError();
                } else {
                    getView().recyclerView.reset();
                }
            }

            @Override
            public void onResult(JSONObject res, boolean isCache) {
                if (!isViewAttached()) {
                    return;
                }
                UpdateNotifyFragment view = getView();
                // The fragment's page counter is advanced on every successful response, even when
                // `content` is empty.
                view.pageIndex++;
                JSONArray array = res.optJSONArray("content");
                if (array != null && array.length() > 0) {
                    for (int i = 0; i < array.length(); i++) {
                        NotifyBookItem book = parseBookItem(array.optJSONObject(i));
                        // 该开关打开&&主开关打开时，追更列表的可用性为false
                        book.enabled = !(updateBookSwitchOn && mainSwitchOn);
                        items.add(book);
                    }
                    // 解析分页数据
                    JSONObject pageObject = res.optJSONObject("page");
                    if (pageObject != null) {
                        int page = pageObject.optInt("page");
                        int totalPage = pageObject.optInt("totalPage");
                        // For example, page 2 of totalPage 3 leaves more to load, while page 3 of
                        // 3 ends paging; when content is empty or `page` is missing, the previous
                        // `lastPage` is kept.
                        lastPage = page >= totalPage;
                    }
                }
                // The setting rows for book-related switches are marked visible only when at least
                // one book follows the four setting rows.
                applySwitchStates(items.size() <= pageSize ? false : true);
                // 列表中没有书籍时
                if (items.size() == pageSize) {
                    // With no books, a blank footer replaces the default footer text.
                    view.recyclerView.getRecyclerView().setFooterText(" ");
                }
                // 刷新书籍项的首尾标记
                updateItemFlags();
                // Flags are set before display so the first and last books render with their edge
                // styling.
                view.recyclerView.showItems(items, lastPage);
            }
        }, Param.ofType1("page", String.valueOf(pageNumber)), Param.ofType1("size", "10"));
    }


    /**
     * 获取开关状态
     */
    public void loadSwitchStates() {
        PushSwitchHelper.fetchPushSwitches(new PushSwitchHelper.OnPushSwitchListener() {
            @Override
            public void onSwitches(boolean mainOn, boolean updateOn, boolean recommendOn, boolean activityOn) {
                if (!isViewAttached()) {
                    return;
                }
                // 主开关打开后如果发现声音与推送权限被关闭，仍然维持关闭状态
                mainSwitchOn = mainOn && PushSwitchHelper.areNotificationsEnabled();
                updateBookSwitchOn = updateOn;
                recommendSwitchOn = recommendOn;
                activitySwitchOn = activityOn;
                // 列表中只有设置项时，拉取第一页数据
                if (items.size() == pageSize) {
                    loadNotifyPage(1);
                } else {
                    // 刷新开关状态
                    for (ListItem item : items) {
                        if (item instanceof NotifySettingItem) {
                            NotifySettingItem settingItem = (NotifySettingItem) item;
                            // Rows are matched by title text rather than position, so any setting
                            // row whose title matches a known string is updated.
                            if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_main_switch_table))) {
                                settingItem.switchOn = mainSwitchOn;
                            } else if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_recommend_book_table))) {
                                settingItem.switchOn = recommendSwitchOn;
                            } else if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_update_book_label))) {
                                settingItem.switchOn = updateBookSwitchOn;
                            } else if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_activity_switch_table))) {
                                settingItem.switchOn = activitySwitchOn;
                            }
                        } else if (item instanceof NotifyBookItem) {
                            ((NotifyBookItem) item).enabled = !(updateBookSwitchOn && mainSwitchOn);
                        }
                    }
                    notifyAdapterChanged();
                }
            }

            @Override
            public void onFail(int code) {
                if (!isViewAttached()) {
                    return;
                }
                // 列表中只有设置项时，拉取第一页数据
                if (items.size() == pageSize) {
                    loadNotifyPage(1);
                }
            }
        });
    }

    /**
     * 切换总开关，调用云端接口进行更新
     */
    public void onMainSwitchClick(SwitchView switchView) {
        if (!switchView.isChecked() && !PushSwitchHelper.areNotificationsEnabled()) {
            PushManager.openNotificationSettings(getView().getContext());
        } else {
            // The server receives "0" to turn the switch off and "1" to turn it on, based on the
            // state before the click.
            PushSwitchHelper.bindMainSwitch(switchView.isChecked() ? "0" : "1", new ActionCallback() {
                @Override
                public void onSuccess() {
                    if (!isViewAttached()) {
                        return;
                    }
                    mainSwitchOn = !switchView.isChecked();
                    // The local field is updated first because `applyMainSwitch` reads
                    // `updateBookSwitchOn`, and the event report uses the new `mainSwitchOn`.
                    applyMainSwitch(!switchView.isChecked());
                    UserEventTracker.reportPushAuthorized(mainSwitchOn);
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * 点击推荐书籍更新开关
     *
     * @param switchView  开关控件
     * @param settingItem 点击的项目item
     */
    public void onRecommendSwitchClick(SwitchView switchView, NotifySettingItem settingItem) {
        // Same flow as the activity switch: a permission check, then a server call, and the local
        // state changes only after the server reports success.
        if (!switchView.isChecked() && !PushSwitchHelper.areNotificationsEnabled()) {
            PushManager.openNotificationSettings(getView().getContext());
        } else {
            // 提交该开关的新状态
            PushSwitchHelper.bindRecommendSwitch(switchView.isChecked() ? "0" : "1", new ActionCallback() {
                @Override
                public void onSuccess() {
                    if (!isViewAttached()) {
                        return;
                    }
                    // 更新状态
                    recommendSwitchOn = !switchView.isChecked();
                    // 更新item
                    settingItem.switchOn = !switchView.isChecked();
                    // The control is flipped by hand after success, so the field, the row model
                    // and the widget all end up holding the new value.
                    switchView.setChecked(!switchView.isChecked());
                }

                @Override
                public void onFailure() {
                }
            });
        }
    }

    /**
     * 追更开关选中，列表的可用性为false
     *
     * @param checked 更新开关选中
     */
    public void setUpdateBookChecked(boolean checked) {
        // All book rows are enabled or disabled from `checked` alone; the main switch is not
        // consulted here.
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item instanceof NotifyBookItem) {
                NotifyBookItem book = (NotifyBookItem) item;
                book.enabled = !checked;
            } else if (item instanceof NotifySettingItem) {
                NotifySettingItem settingItem = (NotifySettingItem) item;
                if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_update_book_label))) {
                    settingItem.switchOn = checked;
                }
            }
        }
        notifyAdapterChanged();
    }

    /**
     * 应用总开关状态并切换权限限制
     *
     * @param mainOn 总开关选中
     */
    public void applyMainSwitch(boolean mainOn) {
        // Book rows and the dependent switches are recomputed from `mainOn`, so turning the main
        // switch off re-enables books and disables the other three switches.
        for (int i = 0; i < items.size(); i++) {
            ListItem item = items.get(i);
            if (item instanceof NotifyBookItem) {
                NotifyBookItem book = (NotifyBookItem) item;
                // 要追更开关打开&主开关打开，列表不可点击
                book.enabled = !(mainOn && updateBookSwitchOn);
            } else if (item instanceof NotifySettingItem) {
                NotifySettingItem settingItem = (NotifySettingItem) item;
                if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_main_switch_table))) {
                    settingItem.switchOn = mainOn;
                }
                if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_update_book_label))) {
                    // 主开关打开&列表存在
                    settingItem.switchEnabled = (mainOn && settingItem.visible);
                }
                if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_recommend_book_table))) {
                    settingItem.switchEnabled = mainOn;
                }
                if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_activity_switch_table))) {
                    settingItem.switchEnabled = mainOn;
                }
            }
        }
        notifyAdapterChanged();
    }

    /**
     * 刷新开关状态
     *
     * @param visible 列表是否展示
     */
    public void applySwitchStates(boolean visible) {
        // Skipped until `initSettingItems` has filled the four setting rows, which avoids an index
        // error in the loop below.
        if (items.size() < pageSize) {
            return;
        }
        // Only the first `pageSize` entries are inspected; book rows are handled by the callers.
        for (int i = 0; i < pageSize; i++) {
            ListItem item = items.get(i);
            if (item instanceof NotifySettingItem) {
                NotifySettingItem settingItem = (NotifySettingItem) item;
                settingItem.visible = visible;
                if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_main_switch_table))) {
                    settingItem.switchOn = mainSwitchOn;
                    // The main switch stays enabled whatever the other states, so the user can
                    // always turn it back on.
                    settingItem.switchEnabled = true;
                } else if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_recommend_book_table))) {
                    settingItem.switchOn = recommendSwitchOn;
                    settingItem.switchEnabled = mainSwitchOn;
                } else if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_update_book_label))) {
                    // With no books, the book-update row shows off even when the server says on;
                    // `updateBookSwitchOn` itself is left unchanged.
                    settingItem.switchOn = updateBookSwitchOn && settingItem.visible;
                    // 主开关打开&列表存在
                    settingItem.switchEnabled = (mainSwitchOn && settingItem.visible);
                } else if (TextUtils.equals(settingItem.title, ResourceUtil.getString(R.string.notify_activity_switch_table))) {
                    settingItem.switchOn = activitySwitchOn;
                    settingItem.switchEnabled = mainSwitchOn;
                }
            }
        }
    }
}
