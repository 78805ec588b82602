/*
 * Drives the role fans page: one request loads the role's unlock state, the user's impression
 * value and the fans ranking, and the ranking is then turned into list rows. loadData fills the
 * fields and fansList, then calls buildItems and the view's onDataLoaded. notifyDataChanged reruns
 * the same build for a changed fansList. unlockRole and invite post to the same submit endpoint,
 * differing only in the useInvitation flag, and on success both mark the role unlocked and set
 * statusChanged. Every network callback returns early once the view is detached, so no view call
 * runs after the page is gone.
 */
package rolepresenter;

import android.os.Bundle;

import account.BalanceManager;

import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.permission.ToastUtil;
import app.recycler.ListItem;

import com.dralaro.framework.ui.presenter.base.FragmentPresenter;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.role.ui.fragment.RoleFansFragment;

import itemtype.HolderTypes;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import rolemodel.FansRank;
import router.CardNavigator;
import w3.RoleFanItem;
import w3.RoleFansInfo;
import w3.RoleFansTripleData;

/**
 * 角色粉丝榜：榜单（前三名一行，其后每人一行）、我的印象值，以及解锁角色（用邀请函或购买邀请函）
 */
public class RoleInfoExt extends FragmentPresenter<RoleFansFragment> {

    public String roleId;
    public String roleName;
    public String roleImageUrl;
    public int bookId;
    /** 已解锁角色 */
    public boolean isUnlocked;
    /** 持有邀请函 */
    public boolean hasInvitation;
    /** 购买邀请函所需书币 */
    public int amount;
    /** 我在榜上 */
    public boolean isInRank;
    public String rankText;
    /** 我的印象值 */
    public int impressionValue;
    /** 本页送出的礼物数 */
    public int impressionBalance;
    /**
     * Set to true by either unlock path; nothing in this class clears it.
     */
    public boolean statusChanged;
    public boolean valueChanged;
    /** 榜单（印象值从高到低） */
    public ArrayList<FansRank> fansList;
    /** 列表数据：前三名一行，其后每人一行 */
    public ArrayList<ListItem> itemList = new ArrayList<>();

    /** 解锁下单用的信息 */
    public String characterId;
    public String characterName;
    /**
     * Both sources start as the fans page tag, and no method here reassigns them.
     */
    public String entrySource = "roleFans";
    public String orderSource = "roleFans";
    public int price;
    public int balance;
    public String extra1;
    public String extra2;
    public String userId;
    public String tag;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments may be absent; then roleId stays null and bookId stays 0.
        Bundle args = getView().getArguments();
        if (args != null) {
            roleId = args.getString(CardNavigator.KEY_ROLE_ID);
            bookId = args.getInt(CardNavigator.KEY_BOOK_ID, 0);
        }
        // The unlock order uses the role id as its character id, so this copy must come after
        // roleId is read.
        characterId = roleId;
    }

    public void loadData() {
        // Fetches role info and ranking for this roleId; the callback fills every field before
        // building rows.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.actorDayScoreUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                // A null body is treated like a network error and leaves the fields from any
                // earlier load untouched.
                if (data == null) {
                    getView().showError();
                    return;
                }
                roleName = data.optString("roleName");
                roleImageUrl = data.optString("roleImageUrl");
                // Flags arrive as integers and only 1 counts as true, so a missing key reads as 0
                // and gives false.
                isUnlocked = data.optInt("unlocked") == 1;
                hasInvitation = data.optInt("hasInvitation") == 1;
                amount = data.optInt("invitationPrice");
                // price mirrors amount for the unlock order, while invite checks the balance
                // against amount.
                price = amount;
                rankText = data.optString("rankText");
                impressionValue = data.optInt("impressionValue");
                characterName = roleName;
                // userId is read before the loop because the loop compares each fan against it.
                userId = BalanceManager.getUserId();
                balance = BalanceManager.getBalance();
                // fansList and isInRank are reset on each load, so a reload never keeps fans from
                // the earlier list.
                fansList = new ArrayList<>();
                isInRank = false;
                JSONArray array = data.optJSONArray("fans");
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject obj = array.optJSONObject(i);
                        if (obj == null) {
                            continue;
                        }
                        FansRank rank = new FansRank();
                        rank.userId = obj.optString("userId");
                        rank.userName = obj.optString("nickName");
                        rank.avatarUrl = obj.optString("avatarUrl");
                        rank.impressionValue = obj.optInt("impressionValue");
                        // Rank comes from the array index, so a skipped null entry still uses up a
                        // number: with entries [a, null, b], b gets rank 3.
                        rank.rank = i + 1;
                        fansList.add(rank);
                        if (userId != null && userId.equals(rank.userId)) {
                            isInRank = true;
                        }
                    }
                }
                // Rows must be rebuilt before onDataLoaded so the view reads the new itemList.
                buildItems();
                getView().onDataLoaded();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    getView().showError();
                }
            }
        }, Param.ofType1("actorId", roleId));
    }

    /**
     * 榜单变化后重建列表并刷新页面
     */
    public void notifyDataChanged() {
        // Builds even when the view is detached; only the refresh needs the view.
        buildItems();
        if (isViewAttached()) {
            getView().onDataLoaded();
        }
    }

    /**
     * 用持有的邀请函解锁角色
     */
    public void unlockRole() {
        // Spends a held invitation with useInvitation 1; the response body is not read, so any
        // successful result counts as unlocked.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.actorSubmitUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                isUnlocked = true;
                // The invitation is used up, so hasInvitation is cleared here but not in invite.
                hasInvitation = false;
                statusChanged = true;
                getView().showUnlockSuccess();
                getView().updateViewState();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    // A null error passes a null message to the toast.
                    ToastUtil.showToast(error == null ? null : error.msg);
                }
            }
        }, Param.ofType1("actorId", roleId), Param.ofType1("useInvitation", "1"));
    }

    /**
     * 购买邀请函并解锁；书币不足时去充值
     */
    public void invite() {
        // Reads the current balance from BalanceManager, not the cached balance field; e.g.
        // balance 30 against amount 50 opens recharge and sends no request.
        if (BalanceManager.getBalance() < amount) {
            CardNavigator.openRecharge(false);
            return;
        }
        // Same endpoint as unlockRole, with useInvitation 0 to buy an invitation instead of using
        // a held one.
        SignedNetHelper.getInstance().postWithParams(ApiEndpoints.actorSubmitUrl, new ResultCallbackAdapter<JSONObject>() {
            @Override
            public void onResult(JSONObject data, boolean isFromCache) {
                if (!isViewAttached()) {
                    return;
                }
                isUnlocked = true;
                statusChanged = true;
                getView().showUnlockSuccess();
                getView().updateViewState();
            }

            @Override
            public void onError(NetException error) {
                if (isViewAttached()) {
                    ToastUtil.showToast(error == null ? null : error.msg);
                }
            }
        }, Param.ofType1("actorId", roleId), Param.ofType1("useInvitation", "0"));
    }

    /**
     * Groups the ranking into rows: the first three fans share one triple row and each later fan
     * gets its own single row. For five fans the result is [triple(1–3), single rank 4, single
     * rank 5]; a null or empty list gives no rows.
     */
    private void buildItems() {
        ArrayList<ListItem> items = new ArrayList<>();
        if (fansList != null && !fansList.isEmpty()) {
            RoleFansTripleData top = new RoleFansTripleData();
            top.viewType = HolderTypes.ROLE_FANS_TRIPLE;
            top.fans = new ArrayList<>();
            for (int i = 0; i < fansList.size(); i++) {
                FansRank rank = fansList.get(i);
                if (i < 3) {
                    RoleFanItem item = new RoleFanItem();
                    item.userId = rank.userId;
                    item.nickName = rank.userName;
                    item.avatarUrl = rank.avatarUrl;
                    item.contribution = rank.impressionValue;
                    top.fans.add(item);
                } else {
                    RoleFansInfo info = new RoleFansInfo();
                    info.viewType = HolderTypes.ROLE_FANS_SINGLE;
                    info.userId = rank.userId;
                    info.nickName = rank.userName;
                    info.avatarUrl = rank.avatarUrl;
                    info.fansValue = rank.impressionValue;
                    // Row rank is the list position plus one, not FansRank.rank.
                    info.rank = i + 1;
                    items.add(info);
                }
            }
            // The triple row goes to the head after the loop, once all top fans are in it.
            items.add(0, top);
        }
        // itemList is replaced, not cleared, so anything still holding the old list keeps the old
        // rows.
        itemList = items;
    }
}
