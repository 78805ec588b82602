/*
 * Manages two kinds of exit-retention popups in the reader. One is a book recommendation popup
 * built from data fetched by loadPopups. The other is a recharge popup prepared in advance and
 * shown by showRechargeIfNeeded. loadPopups stores recommendations in popMap keyed by popup type
 * and saves the monthly display limit. showExitPopup then picks a type from the reading state,
 * checks the daily and monthly caps kept in READ_RETAINED_STORE, and adds the popup to the
 * container. The store is wiped once per month at construction, and a per-user flag in that store
 * ends the recharge flow once it is set.
 */
package reader.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.framework.model.AbsAppHelper;
import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.reader.read.ui.view.ReadRetainedPopupView;
import com.dralaro.reader.read.ui.view.RechargeRetainedPopupView;
import com.dralaro.utils.BarUtil;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import account.VipUtil;
import analytics.AnalyticsHelper;
import app.api.ApiEndpoints;
import app.bookshelf.sync.BookShelfManager;
import app.image.ImageCallback;
import app.image.ImageLoader;
import app.net.SignedNetHelper;
import app.net.SilentCallback;
import app.net.TaggedLogCallback;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.reader.chapter.ReaderItemData;
import app.ui.DateHelper;
import net.ellazo.Param;
import reader.ReadEngine;

/**
 * 阅读页退出挽留弹窗管理
 *
 * <p>职责：</p>
 * <ul>
 *   <li>拉取并缓存挽留推荐数据，过滤已在书架中的书籍</li>
 *   <li>根据每日/每月频控选择弹窗类型并展示</li>
 *   <li>请求并展示充值挽留弹窗</li>
 * </ul>
 *
 * @see ReadRetainedPopupView 负责推荐弹窗 UI 渲染与交互的组件
 */
public class RetainedPopupManager {

    // 弹窗类型常量，决定频控与文案
    public static final int TYPE_USER_BACK = 1;          // 用户返回类型
    /**
     * Type values serve as popMap keys, matched against popType from the server response, and as
     * parts of the frequency keys.
     */
    public static final int TYPE_UPDATE_RECOMMEND = 2;  // 更新推荐类型
    public static final int TYPE_OTHER_UPDATE_RECOMMEND = 3; // 其他更新推荐类型

    /**
     * A new instance is created on every successful show; isReadPopupShowing checks the latest
     * one.
     */
    public ReadRetainedPopupView popupView;         // 推荐弹窗 View
    public Map<Integer, ReaderItemData> popMap;     // 按弹窗类型缓存的推荐数据
    /**
     * Set on every show attempt, including failed ones; getCardTypeName and the click listeners
     * read it to pick the popMap entry.
     */
    public int popupType;                    // 当前弹窗类型

    public ViewGroup container;                 // 弹窗容器
    public ReadEngine readController;             // 阅读控制器
    public int bookId;                          // 当前书籍 ID
    public Context context;                     // Android Context
    public boolean autoShow;                     // 退出时是否允许展示更新推荐类弹窗

    // ========== 充值挽留弹窗相关 ==========

    /** 充值挽留弹窗 View */
    public RechargeRetainedPopupView rechargePopupView;

    /** 充值挽留档位 ID（非空表示可用） */
    public String gearId;

    /** 充值挽留请求的句柄，用于取消 */
    public AbsNetHelper.RequestHandle request;

    /**
     * 构造函数
     *
     * @param bookId       当前书籍 ID
     * @param autoShow     退出时是否允许展示更新推荐类弹窗
     * @param container     弹窗容器
     * @param readController 阅读控制器
     */
    public RetainedPopupManager(int bookId, boolean autoShow, ViewGroup container, ReadEngine readController) {
        this.container = container;
        this.readController = readController;
        this.bookId = bookId;
        // container must be non-null because its Context is taken here; clearMonthDataIfNeeded
        // runs before any frequency value is read.
        this.context = this.container.getContext();
        this.autoShow = autoShow;
        clearMonthDataIfNeeded();
    }

    /**
     * 根据当前阅读状态与弹窗触发场景，计算应展示的弹窗类型，无可用类型时返回 -1
     */
    private int getPopupType(boolean isExit) {
        if (readController == null) {
            return -1;
        }

        // Outside of exit, only the user-back type applies. On exit, the update-recommend type
        // wins, then the other type unless popups are disabled. With autoShow false, every exit
        // returns -1.
        if (!isExit) {
            if (readController.isUserBackChapter(readController.getCurrentChapterId())) {
                return TYPE_USER_BACK;
            }
        } else if (autoShow) {
            if (readController.hasUpdateRecommend()) {
                return TYPE_UPDATE_RECOMMEND;
            }
            if (!readController.isPopupDisabled()) {
                return TYPE_OTHER_UPDATE_RECOMMEND;
            }
        }
        return -1;
    }

    /**
     * 将指定书籍从弹窗数据中移除，避免推荐当前书籍；返回剩余推荐是否非空
     */
    private boolean removeBookCard(ReaderItemData popupItemData, int bookId) {
        List<ReaderItemData.PopupItem> items = popupItemData.items;
        // Removes at most one matching card and stops iterating right after the removal; the list
        // inside popMap is changed in place, so the removal persists for later shows.
        for (ReaderItemData.PopupItem items1 : items) {
            if (items1.bookId == bookId) {
                items.remove(items1);
                break;
            }
        }
        return items.size() > 0;
    }

    /**
     * 判断指定类型当天是否已经展示过弹窗，未展示返回 true
     */
    private boolean isDayNotShown(int popupType) {
        // The day key holds only type and date, so the daily cap for a type is shared across all
        // books, while the monthly count also includes the book id.
        return !ConfigKeys.READ_RETAINED_STORE.getBoolean(dayKey(popupType, DateHelper.getToday()) + "READ_RETAINED_DAY_IS_SHOW_POPUP", false);
    }

    /**
     * 判断本月展示次数是否仍低于每月上限
     */
    private boolean isMonthQuotaLeft(int bookId, int popupType) {
        // The limit defaults to -1 until loadPopups saves one, and no stored count is below -1, so
        // no popup passes this check before a server limit exists; a saved limit of 0 blocks every
        // type as well.
        return getMonthShowCount(bookId, popupType) < getMonthCount();
    }

    private int getMonthShowCount(int bookId, int popupType) {
        return ConfigKeys.READ_RETAINED_STORE.getInt(monthKey(bookId, popupType, DateHelper.getCurrentYearMonth()) + "READ_RETAINED_MONTH_SHOW_POPUP_COUNT", 0);
    }

    /**
     * 执行一次弹窗展示的完整流程：绑定数据、渲染 UI、绑定事件、更新频控
     */
    private boolean showRetainedPopup(int bookId, boolean isExit, boolean isNight, ReadRetainedPopupView.PopupActionListener listener) {
        popupType = getPopupType(isExit);
        // Returns early when the container, engine, data or frequency room is lacking; a type of
        // -1 is rejected at the latest by the absent popMap entry below.
        if (container == null || readController == null || readController.isPopupDisabled() || popMap == null || popMap.size() <= 0 || !canShowPopup(bookId, popupType)) {
            return false;
        }

        ReaderItemData itemData = popMap.get(popupType);
        if (itemData == null) {
            return false;
        }

        // Dropping the current book can empty the card list; in that case nothing is shown and no
        // frequency is spent.
        if (!removeBookCard(itemData, bookId)) {
            return false;
        }

        // These values are stored on the cached data object so the click reports in the listener
        // can read them back later.
        itemData.nightMode = isNight;
        itemData.curBookId = bookId;
        itemData.curChapterId = readController.getCurrentChapterId();
        itemData.tarBookIds = joinBookIds(itemData.items);
        itemData.cardType = getCardTypeName();
        popupView = new ReadRetainedPopupView(context);
        popupView.bindData(itemData);
        popupView.show(itemData.showImmediately);
        if (isNight) {
            popupView.applyNightMode();
        }

        popupView.setListener(listener);
        // When the navigation bar is visible on the current activity, the bottom margin equals its
        // height, keeping the popup above it.
        ViewGroup.LayoutParams lp = new ViewGroup.MarginLayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        if (AbsAppHelper.getCurActivity() != null && BarUtil.isNavBarVisible(AbsAppHelper.getCurActivity())) {
            ((ViewGroup.MarginLayoutParams) lp).bottomMargin = BarUtil.getNavBarHeight();
        }
        container.addView(popupView, lp);

        AnalyticsHelper.track(
                "bookRead_exitRmdShow",

                "curBookId", String.valueOf(bookId),
                "chapterId", String.valueOf(readController.getCurrentChapterId()),
                "tarBookIds", itemData.tarBookIds,
                "cardType", getCardTypeName()
        );

        // Frequency is recorded only after the view has been added: the day flag is set for the
        // type, and the month count is raised for this book and type.
        markDayShown(popupType);
        increaseMonthShowCount(bookId, popupType);

        return true;
    }

    /**
     * 每月首次使用时清空频控存储
     */
    private void clearMonthDataIfNeeded() {
        // The first run in a new month clears the whole store, including day flags, monthly
        // counts, the saved limit and the per-user recharge flags, and then marks the month as
        // cleared.
        if (!ConfigKeys.READ_RETAINED_STORE.getBoolean("READ_RETAINED_IS_MONTH_CLEAR_DATA_" + DateHelper.getCurrentYearMonth(), false)) {
            ConfigKeys.READ_RETAINED_STORE.clear();
            ConfigKeys.READ_RETAINED_STORE.putBoolean("READ_RETAINED_IS_MONTH_CLEAR_DATA_" + DateHelper.getCurrentYearMonth(), true);
        }
    }

    /**
     * 记录指定类型当天已展示
     */
    private void markDayShown(int popupType) {
        ConfigKeys.READ_RETAINED_STORE.putBoolean(dayKey(popupType, DateHelper.getToday()) + "READ_RETAINED_DAY_IS_SHOW_POPUP", true);
    }

    /**
     * 保存每月展示次数上限
     */
    private void saveMonthCount(int newCount) {
        ConfigKeys.READ_RETAINED_STORE.putInt("READ_RETAINED_MONTH_COUNT", newCount);
    }

    /**
     * 读取每月展示次数上限，未保存过时为 -1
     */
    private int getMonthCount() {
        return ConfigKeys.READ_RETAINED_STORE.getInt("READ_RETAINED_MONTH_COUNT", -1);
    }

    /**
     * 按类型/日期生成存储 key，隔离不同弹窗的展示记录
     */
    private String dayKey(int popupType, String yearMonthDay) {
        // For example, type 2 with day string D gives "2_D_", and the caller appends the flag name
        // to it.
        return popupType + "_" + yearMonthDay + "_";
    }

    /**
     * 按书籍/类型/月份生成存储 key
     */
    private String monthKey(int bookId, int popupType, String yearMonth) {
        // For example, book 42, type 3 and month string M give "42_3_M_".
        return bookId + "_" + popupType + "_" + yearMonth + "_";
    }

    /**
     * 本月展示次数 +1
     */
    private void increaseMonthShowCount(int bookId, int popupType) {
        // Reads the count and then writes it back, so each call adds exactly one to the stored
        // value, starting from 0.
        int count = getMonthShowCount(bookId, popupType);
        ConfigKeys.READ_RETAINED_STORE.putInt(monthKey(bookId, popupType, DateHelper.getCurrentYearMonth()) + "READ_RETAINED_MONTH_SHOW_POPUP_COUNT", count + 1);
    }

    /**
     * 判断当前类型是否满足每月与每日频控
     */
    private boolean canShowPopup(int bookId, int popupType) {
        return isMonthQuotaLeft(bookId, popupType) && isDayNotShown(popupType);
    }

    /**
     * 当前弹窗类型对应的卡片类型文案
     */
    public String getCardTypeName() {
        // Any value other than 1 or 2, including -1, maps to the other-update text.
        if (popupType == TYPE_USER_BACK) {
            return ResourceUtil.getString(R.string.user_back);
        } else if (popupType == TYPE_UPDATE_RECOMMEND) {
            return ResourceUtil.getString(R.string.update_recommend);
        } else {
            return ResourceUtil.getString(R.string.other_update_recommend);
        }
    }

    /**
     * 退出阅读时尝试展示挽留弹窗，返回 true 表示本次退出已被拦截。
     */
    public boolean showExitPopup(int bookId, boolean isExit, boolean exitConfirmed, boolean isNight, Runnable runnable, Runnable dismiss) {
        // A visible recharge popup takes the back action first: it is removed, and the exit is
        // reported as handled.
        if (rechargePopupView != null && rechargePopupView.getVisibility() == View.VISIBLE) {
            removeRechargeView();
            return true;
        }

        if (exitConfirmed) {
            return false;
        }
        // When the recommendation popup is already up, the runnable runs and false lets the exit
        // continue.
        if (isReadPopupShowing()) {
            if (runnable != null) {
                runnable.run();
            }
            return false;
        }
        // The result is true when a new popup was added, or when a recommendation popup is visible
        // after the attempt.
        return showRetainedPopup(bookId, isExit, isNight, new ReadRetainedPopupView.PopupActionListener() {
            @Override
            public void onReadNow(int bookId, int targetBookId) {
                // Opens the target book, then reports using the data cached for the popup type
                // that is current at click time.
                AppRouter.startReadingChapter(bookId, targetBookId);
                if (popMap != null) {
                    ReaderItemData ri = popMap.get(popupType);
                    reportPopupClick(ri, bookId, "立即阅读");
                }
            }

            @Override
            public void onContinueExit(int bookId) {
                // Without a runnable, the continue-exit action does nothing: it neither hides the
                // popup nor reports.
                if (runnable != null) {
                    popupView.setVisibility(View.GONE);
                    runnable.run();
                    if (popMap != null) {
                        ReaderItemData ri = popMap.get(popupType);
                        reportPopupClick(ri, bookId, "继续退出");
                    }
                }
            }
        }) || isReadPopupShowing();
    }

    /**
     * 上报推荐弹窗点击
     */
    public static void reportPopupClick(ReaderItemData itemData, int bookId, String cardPosition) {
        if (itemData == null) {
            return;
        }
        // Uses the ids and card type stored on itemData during showRetainedPopup, plus the clicked
        // book id.
        AnalyticsHelper.track("bookRead_exitRmdClick", "curBookId", itemData.curBookId, "curChapterId", itemData.curChapterId,
                "tarBookIds", itemData.tarBookIds, "cardType", itemData.cardType, "bookId", bookId, "cardPosition", cardPosition);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 判断推荐弹窗是否正在展示。
     */
    public boolean isReadPopupShowing() {
        return popupView != null && popupView.getVisibility() == View.VISIBLE;
    }

    /**
     * 拼接推荐书籍 ID，用于埋点上报。
     */
    private String joinBookIds(List<ReaderItemData.PopupItem> items) {
        StringBuilder ids = new StringBuilder();
        for (ReaderItemData.PopupItem item : items) {
            // A separator goes before every id except the first: ids 5 and 9 give "5,9", and an
            // empty list gives an empty string.
            if (!TextUtils.isEmpty(ids)) {
                ids.append(",");
            }
            ids.append(item.bookId);
        }
        return ids.toString();
    }

    /**
     * 请求充值挽留档位，加载弹窗图片后创建充值挽留弹窗（暂不显示）。
     */
    private void requestRechargePopup() {
        boolean isPopupShow = isRechargePopupShown();
        // Skipped for guests and once the per-user claim flag is set.
        if (isPopupShow || VipUtil.isGuest()) {
            return;
        }

        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.timeLimitedGearSubmitUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onResult(JSONObject res, boolean isCache) {
                super.onResult(res, isCache);
                // An empty gearId means no offer, and the view is then not built.
                gearId = res.optString("gearId");
                if (TextUtils.isEmpty(gearId)) {
                    return;
                }
                String imgUrl = res.optString("imgUrl");

                // The view is built only after the image bitmap arrives; it stays GONE and is not
                // added to the container until showRechargeIfNeeded runs.
                if (rechargePopupView == null && !TextUtils.isEmpty(imgUrl)) {
                    ImageLoader.loadPathWithCallback(imgUrl, new ImageCallback() {

                        @Override
                        public void onDrawableLoaded(String path, @Nullable Drawable res) {
                        }

                        @Override
                        public void onBitmapLoaded(String path, @NonNull Bitmap bitmap) {
                            // 充值挽留弹窗
                            rechargePopupView = new RechargeRetainedPopupView(context);
                            rechargePopupView.setVisibility(View.GONE);
                            rechargePopupView.rechargeImage.setImageBitmap(bitmap);
                            rechargePopupView.setClickListeners(new Runnable() {
                                @Override
                                public void run() {
                                    // Closing removes the view and clears gearId, so
                                    // showRechargeIfNeeded no longer shows it and the submit call
                                    // returns early.
                                    ReadingUtil.trackSettingClick(bookId, "充值挽留弹窗关闭");

                                    removeRechargeView();
                                    gearId = null;
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // With no gear left, the popup just closes and opens the
                                    // recharge page; otherwise the gear is submitted first, and
                                    // the recharge page opens from the request callback.
                                    if (TextUtils.isEmpty(gearId)) {
                                        removeRechargeView();

                                        ReadingUtil.trackSettingClick(bookId, "充值挽留弹窗点击");
                                        AppRouter.openRecharge(false);
                                        return;
                                    }
                                    if (NetUtil.isInvalid()) {
                                        ToastUtil.showToast(ResourceUtil.getString(R.string.common_net_error));
                                        return;
                                    }
                                    // Cancels any earlier submit still in flight so that only one
                                    // result opens the recharge page.
                                    if (request != null) {
                                        request.cancel();
                                    }
                                    SignedNetHelper.getInstance().setProgress(true, null);
                                    requestRechargeRetainedPopup(true);
                                }
                            });
                        }
                    });

                }
            }
        }, Param.ofType1("gearId", gearId));
    }

    /**
     * 当前用户是否已领取过充值挽留档位。
     */
    private boolean isRechargePopupShown() {
        return ConfigKeys.READ_RETAINED_STORE.getBoolean(VipUtil.getUserName() + "_READ_RECHARGE_RETAINED_IS_SHOW", false);
    }

    /**
     * 提交档位领取；isShow 为 true 时在回调中关闭弹窗并跳转充值。
     */
    public void requestRechargeRetainedPopup(boolean isShow) {
        boolean isPopupShow = isRechargePopupShown();
        // A null gearId, a guest user or a set claim flag ends the call without sending a request.
        if (isPopupShow || gearId == null || VipUtil.isGuest()) {
            return;
        }
        request = SignedNetHelper.getInstance().postWithParams(ApiEndpoints.timeLimitedGearSubmitUrl, new TaggedLogCallback<JSONObject>("CCC") {
            @Override
            public void onResult(JSONObject res, boolean isCache) {
                super.onResult(res, isCache);
                // isShow is true when the call comes from the popup's confirm button, so the popup
                // closes and the recharge page opens once the server answers.
                if (isShow) {
                    removeRechargeView();
                    ReadingUtil.trackSettingClick(bookId, "充值挽留弹窗点击");
                    AppRouter.openRecharge(false);
                }
                // 领取后持久化标记，避免重复引导
                ConfigKeys.READ_RETAINED_STORE.putBoolean(VipUtil.getUserName() + "_READ_RECHARGE_RETAINED_IS_SHOW", true);
                // The claim flag and the cleared gearId together stop any later submit or show for
                // this user until the store is cleared.
                gearId = null;
            }
        }, Param.ofType1("gearId", gearId));
    }

    /**
     * 隐藏并移除充值挽留弹窗。
     */
    private void removeRechargeView() {
        if (rechargePopupView != null) {
            rechargePopupView.setVisibility(View.GONE);
            // The reference is dropped so a later requestRechargePopup can build a new view.
            container.removeView(rechargePopupView);
            rechargePopupView = null;
        }
    }

    /**
     * 余额大于 0 时只记录已展示标记；否则展示已准备好的充值挽留弹窗。
     */
    public void showRechargeIfNeeded() {
        // Users with a positive balance get the claim flag set and are never shown the popup.
        if (VipUtil.getBalanceValue() > 0) {
            ConfigKeys.READ_RETAINED_STORE.putBoolean(VipUtil.getUserName() + "_READ_RECHARGE_RETAINED_IS_SHOW", true);
            return;
        }
        // Shows only a view that has been built and not yet shown, and only with a working network
        // and a pending gear.
        if (rechargePopupView != null && rechargePopupView.getVisibility() == View.GONE && !NetUtil.isInvalid()) {
            if (!TextUtils.isEmpty(gearId)) {
                // Submitting with isShow false claims the gear in the background while the popup
                // stays open for the user.
                requestRechargeRetainedPopup(false);

                rechargePopupView.setVisibility(View.VISIBLE);
                container.addView(rechargePopupView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
        }
    }

    /**
     * 拉取当前书籍的挽留推荐数据。
     */
    public void refreshPopups() {
        loadPopups(bookId);
    }

    /**
     * 频控仍有余量时拉取指定书籍的挽留推荐数据并按弹窗类型缓存。
     */
    public void loadPopups(int bid) {
        int count = getMonthCount();
        // When a limit is already known, the request runs only if some type is still unshown today
        // and some type has monthly room for this book; these need not be the same type. An
        // unknown limit of -1 always fetches.
        if (count != -1) {
            if (isDayNotShown(1) || isDayNotShown(2) || isDayNotShown(3)) {
                if (isMonthQuotaLeft(bid, 1) || isMonthQuotaLeft(bid, 2) || isMonthQuotaLeft(bid, 3)) {
                    //正常执行加载逻辑，否则直接返回
                } else {
                    return;
                }
            } else {
                return;
            }
        }
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.retentionPopUrl, new SilentCallback<JSONObject>() {
            @Override
            public void onResult(JSONObject jsonObject, boolean cached) {
                super.onResult(jsonObject, cached);
                if (jsonObject != null) {
                    JSONArray array = jsonObject.optJSONArray("retentionPopDTOList");
                    int impressionNum = jsonObject.optInt("impressionNum");
                    // The limit is saved on every non-null response; an absent impressionNum
                    // stores 0, which blocks every popup and, through the check above, later
                    // fetches too.
                    saveMonthCount(impressionNum);
                    if (array != null && array.length() > 0) {

                        Map<Integer, ReaderItemData> map = new HashMap<>();

                        for (int i = 0; i < array.length(); i++) {
                            JSONObject popObj = array.optJSONObject(i);
                            ReaderItemData popData = new ReaderItemData();
                            popData.introduction = popObj.optString("introduction");
                            popData.popId = popObj.optInt("popId");
                            popData.popType = popObj.optInt("popType");
                            JSONArray popItems = popObj.optJSONArray("retentionPopItemDTOList");
                            if (popItems != null && popItems.length() > 0) {
                                popData.items = new ArrayList<>();
                                for (int j = 0; j < popItems.length(); j++) {
                                    JSONObject itemObj = popItems.optJSONObject(j);
                                    ReaderItemData.PopupItem item = new ReaderItemData.PopupItem();
                                    item.title = itemObj.optString("recTitle");
                                    item.text = itemObj.optString("recText");
                                    int cardType = itemObj.optInt("cardType");
                                    if (cardType == 1) {
                                        // A card type of 1 on any item marks the whole popup to
                                        // show immediately, even if that item is later skipped for
                                        // being on the shelf.
                                        popData.showImmediately = true;
                                    }
                                    JSONObject bookInfo = itemObj.optJSONObject("recBookInfoDTO");
                                    if (bookInfo != null) {
                                        item.bookId = bookInfo.optInt("recBookId");
                                        item.chapterId = bookInfo.optInt("recChapterId");
                                        // Books already on the shelf are skipped; an item without
                                        // book info is still added with its default fields.
                                        if (BookShelfManager.isOnShelf(item.bookId)) {
                                            continue;
                                        }
                                        item.coverUrl = bookInfo.optString("picUrl");
                                        item.bookName = bookInfo.optString("showName");
                                        item.category = bookInfo.optString("levelTwoName");
                                        int bookState = bookInfo.optInt("isFinish");
                                        item.stateText = bookState == 1 ? ResourceUtil.getString(R.string.book_state_finish) : ResourceUtil.getString(R.string.book_state_updating);
                                        item.authorName = bookInfo.optString("authorName");
                                        item.wordCount = bookInfo.optInt("wordNum");
                                        item.resourceType = bookInfo.optInt("resourceType", 1);
                                    }
                                    popData.items.add(item);
                                }
                            }
                            if (popData.items != null && popData.items.size() > 0) {
                                // A later entry with the same popType replaces an earlier one, and
                                // popups left with no items are dropped.
                                map.put(popData.popType, popData);
                            }
                        }
                        // popMap is replaced on the UI thread; a response without entries leaves
                        // the previous popMap in place.
                        ToastUtil.runOnUiThread(() -> popMap = map);
                    }
                }
            }
        }, Param.ofType1("bookId", String.valueOf(bid)));
    }
}
