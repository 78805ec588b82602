/*
 * Drives a welfare-claim screen whose flow is chosen by welfareType, which onCreate reads from the
 * fragment arguments. Type 1 claims gift books the user picks, type 2 checks in and may then load
 * books to pick, and type 3 claims a task gift. The fields hold the bundle values and are
 * rewritten by network callbacks. The view's current book list (getBooks) is the single source of
 * selection for the id string, the selected count, the confirm button and the shelf additions.
 * Each network action first tests NetUtil.isInvalid and shows a toast instead of calling, and each
 * callback returns early once the view has detached.
 */
package app.book.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.world.bean.ReceiveBooksBean;
import com.dralaro.reader.world.ui.fragment.ReceiveSuccessFragment;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.recycler.ListItem;

import app.bookshelf.sync.BookShelfManager;

import app.bookstore.util.BookstoreTracker;

import app.bookstore.util.WelfareManager;

import account.VipUtil;

import app.permission.ToastUtil;

import app.net.SignedNetHelper;

import app.net.ToastCallback;

import net.ellazo.Param;

import app.api.ApiEndpoints;

public class NewUserWelfarePresenter extends FragmentPresenter<ReceiveSuccessFragment> {

    public ArrayList<ReceiveBooksBean> chosenBooks; // 选择的书籍
    public String welfareText;                        // 福利文本内容
    /**
     * When this is 0 after a check-in, the view is reset instead of loading books to choose from.
     */
    public int chosenCount;                           // 福利可领取的书籍数量
    public int welfareType;                           // 福利类型，1：新人礼包
    /**
     * Sent as the "days" parameter when claiming a gift and as "taskId" in receiveTask; for types
     * 2 and 3 it comes from BUNDLE_NEW_USER_ID.
     */
    public String days;
    /**
     * Defaults to 1 for type 1, stays 0 for types 2 and 3, and becomes -1 when a check-in response
     * lists books.
     */
    public int iconType;
    public String taskAmount;
    /**
     * Reported as a string in the success tracking of signIn and receiveTask.
     */
    public int productId;
    public String taskName;
    /**
     * Set only after signIn has loaded books, or failed to load them; it decides whether
     * receiveWelfare plays the animation or toasts and closes.
     */
    public boolean fetched;

    /**
     * 添加选中的书籍到书架
     */
    private void addSelectedBooksToShelf() {
        // Every list entry is cast to ReceiveBooksBean, so the view's list must hold only that
        // type; only entries with isSelect go to the shelf.
        List<ListItem> books = getView().getBooks();
        for (int i = 0; i < books.size(); i++) {
            ReceiveBooksBean item = (ReceiveBooksBean) books.get(i);
            if (item.isSelect) {
                BookShelfManager.addBookQuick(item.mId, item.mName, item.mCoverUrl, false, item.resourceType);
            }
        }
    }

    /**
     * 收集选中书籍ID
     */
    private String collectSelectedBookIds() {
        // Builds a comma-separated id string, e.g. selected ids 12 and 40 give "12,40"; with
        // nothing selected the result is an empty string.
        StringBuilder bookIds = new StringBuilder();
        List<ListItem> books = getView().getBooks();
        for (int i = 0; i < books.size(); i++) {
            ReceiveBooksBean item = (ReceiveBooksBean) books.get(i);
            if (item.isSelect) {
                // The comma is added only once the builder already holds text, so there is no
                // leading or trailing separator.
                if (!TextUtils.isEmpty(bookIds)) {
                    bookIds.append(",");
                }
                bookIds.append(item.mId);
            }
        }
        return bookIds.toString();
    }

    /**
     * 领取福利
     */
    public void receiveWelfare() {
        // Captured as final so the request parameter and both tracking calls use the same ids,
        // taken from the selection at the moment of the call.
        final String bookIds = collectSelectedBookIds();
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        // Turns on the helper's progress display with the receiving message before the request is
        // sent.
        SignedNetHelper.getInstance().setProgress(true, ResourceUtil.getString(R.string.new_user_receive_ing));
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.checkInGiftUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.receive_failed)) {

            @Override
            public void onResult(Object object, boolean hasMore) {
                super.onResult(object, hasMore);
                if (!isViewAttached()) {
                    return;
                }
                // 更新书架
                addSelectedBooksToShelf();
                // fetched is true only when this presenter reached type 1 through signIn, so that
                // path stays on screen and animates; a gift opened directly as type 1 toasts
                // success and closes.
                if (fetched) {
                    getView().showSuccessAnim();
                } else {
                    ToastUtil.showToast(ResourceUtil.getString(R.string.receive_success));
                    getView().finish();
                }
                // Success tracking passes the sent ids with a null days value, while the error
                // path below passes days and the error message.
                BookstoreTracker.trackGiftResult(null, null, null, "新人礼包",
                    "新人送书", null, bookIds, true, null);

            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
                // Failure is tracked only when an exception object is supplied.
                if (e != null) {
                    BookstoreTracker.trackGiftResult(null, null, null, "新人礼包",
                        "新人送书", days, bookIds, false, e.msg);
                }
            }

        }, Param.ofType1("bookIds", bookIds), Param.ofType1("days", days));
    }

    /**
     * 签到
     */
    public void signIn() {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        // hideLoading is called below only in the resetView and refreshView branches.
        ToastUtil.showLoading();
        SignedNetHelper.getInstance().get(ApiEndpoints.checkInUrl, new ToastCallback<JSONObject>(ResourceUtil.getString(R.string.receive_failed)) {

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) {
                    return;
                }
                // For error codes 401, 80000 and 410 the screen is closed; any other code leaves
                // it open.
                if (e.code == 401 || e.code == 80000 || e.code == 410) {
                    getView().finish();
                }
            }

            @Override
            public void onResult(JSONObject item, boolean hasMore) {
                // Tracking runs before the attachment check, so a check-in is reported even if the
                // view is gone; the label embeds days, e.g. days "3" gives 第3天签到.
                BookstoreTracker.trackGiftResult(null, null, null, "新人礼包",
                    "第" + days + "天签到",
                    String.valueOf(productId), null, true, null);

                if (!isViewAttached()) {
                    return;
                }

                // The account is refreshed on every success that reaches an attached view, before
                // the response is parsed.
                VipUtil.refreshAccount();
                if (item != null) {
                    // The response content replaces welfareText, and each book listed in the
                    // response is added straight to the shelf.
                    welfareText = item.optString("content");
                    JSONArray books = item.optJSONArray("books");
                    if (books != null && books.length() > 0) {
                        iconType = -1;
                        JSONObject bookObj;
                        for (int i = 0; i < books.length(); i++) {
                            bookObj = books.optJSONObject(i);
                            if (bookObj != null) {
                                // bookId falls back to 0 via optInt and resourceType to 1 when
                                // missing.
                                BookShelfManager.addBookQuick(bookObj.optInt("bookId"), bookObj.optString("name"), bookObj.optString("picUrl"),
                                    false, bookObj.optInt("resourceType", 1));
                            }
                        }
                    }
                }
                // 没有可选书籍时直接重置视图
                if (chosenCount == 0) {
                    getView().resetView();
                    ToastUtil.hideLoading();
                } else {
                    // Requests chosenCount books; both outcomes set fetched and switch welfareType
                    // to 1, so isNewUserGift becomes true and a later receiveWelfare animates.
                    WelfareManager.getWelfareBooks(chosenCount, new WelfareManager.WelfareListener() {

                        @Override
                        public void onLoaded(ArrayList<ReceiveBooksBean> books) {
                            if (!isViewAttached()) {
                                return;
                            }

                            fetched = true;
                            welfareType = 1;
                            chosenBooks = books;
                            getView().refreshView();
                            ToastUtil.hideLoading();
                        }

                        @Override
                        public void onFailed() {
                            if (!isViewAttached()) {
                                return;
                            }

                            // On failure chosenBooks keeps its earlier value, yet the view is
                            // still refreshed into the gift state.
                            fetched = true;
                            welfareType = 1;
                            getView().refreshView();
                            ToastUtil.hideLoading();
                        }
                    });
                }
            }
        });
    }

    /**
     * 获取礼包
     */
    public void receiveTask() {
        if (NetUtil.isInvalid()) {
            ToastUtil.showToast(R.string.common_net_error);
            return;
        }
        SignedNetHelper.getInstance().setProgress(true, ResourceUtil.getString(R.string.new_user_receive_ing));
        // The task id sent is the days field, which for type 3 holds BUNDLE_NEW_USER_ID.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.taskGiftUrl, new ToastCallback<Object>(ResourceUtil.getString(R.string.receive_failed)) {

            @Override
            public void onResult(Object object, boolean hasMore) {
                if (!isViewAttached()) {
                    return;
                }
                // On success the account is refreshed and the success animation plays without
                // closing; tracking uses taskName as its label.
                VipUtil.refreshAccount();
                getView().showSuccessAnim();
                BookstoreTracker.trackGiftResult(null, null, null, "新人礼包",
                    taskName, String.valueOf(productId), null, true, null);

            }

            @Override
            public void onError(NetException e) {
                super.onError(e);
            }

        }, Param.ofType1("taskId", days));
    }

    /**
     * 统计选中的书籍数量
     */
    public int countSelectedBooks() {
        // Counts selected entries in the view's current list, with the same ReceiveBooksBean cast
        // requirement as the shelf step.
        int selectCount = 0;
        List<ListItem> books = getView().getBooks();
        for (int i = 0; i < books.size(); i++) {
            if (((ReceiveBooksBean) books.get(i)).isSelect) {
                selectCount++;
            }
        }
        return selectCount;
    }

    /**
     * 判断是否是新人礼包
     */
    public boolean isNewUserGift() {
        return welfareType == 1;
    }

    /**
     * 刷新选择的状态(选择、去领取书籍按钮状态变化)
     */
    public void refreshSelection() {
        // The button state is updated before the adapter redraws the list.
        updateConfirmButton();
        getView().refreshAdapter();
    }

    /**
     * 更改确定按钮的可点击
     */
    public void updateConfirmButton() {
        int selectCount = 0;
        List<ListItem> books = getView().getBooks();
        ReceiveBooksBean item;
        for (ListItem book : books) {
            item = (ReceiveBooksBean) book;
            if (item.isSelect) {
                selectCount++;
            }
        }
        // The receive button is enabled only when at least one entry is selected.
        getView().setReceiveEnabled(selectCount > 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without arguments every field keeps its default, so welfareType stays 0.
        Bundle args = getView().getArguments();
        if (args != null) {
            // Missing type reads 0; types other than 1 take the else branch, and those other than
            // 2 and 3 load no extra fields.
            welfareType = args.getInt("BUNDLE_NEW_USER_WELFARE_TYPE", 0);
            if (isNewUserGift()) {
                chosenBooks = args.getParcelableArrayList("BUNDLE_WELFARE_CHOSE_BOOKS");
                welfareText = args.getString("BUNDLE_WELFARE_TEXT");
                chosenCount = args.getInt("BUNDLE_WELFARE_CHOSE_COUNT", 0);
                days = args.getString("BUNDLE_WELFARE_DAYS");
                iconType = args.getInt("BUNDLE_WELFARE_ICON_TYPE", 1);
                taskAmount = args.getString("BUNDLE_NEW_USER_TASK_AMOUNT");
                productId = args.getInt("BUNDLE_NEW_PRODUCT_ID", 0);
            } else {
                if (welfareType == 2) {
                    days = args.getString("BUNDLE_NEW_USER_ID");
                    chosenCount = args.getInt("BUNDLE_NEW_USER_SIGN_BOOK_NUM", 0);
                    welfareText = args.getString("BUNDLE_WELFARE_TEXT");
                    productId = args.getInt("BUNDLE_NEW_PRODUCT_ID", 0);
                } else if (welfareType == 3) {
                    days = args.getString("BUNDLE_NEW_USER_ID");
                    taskAmount = args.getString("BUNDLE_NEW_USER_TASK_AMOUNT");
                    taskName = args.getString("BUNDLE_NEW_USER_TASK_NAME");
                    productId = args.getInt("BUNDLE_NEW_PRODUCT_ID", 0);
                }
                // Reached for every type except 1, including unknown ones.
                WelfareManager.markDialogShown();
            }
        }
    }
}
