/*
 * Holds the signed-in user's profile, balances, bindings and session secrets in one shared
 * instance, mirrors each field into hostPrefs, and tells registered VipListener objects about
 * changes. loadFromPrefs restores state and decrypts the stored session blob into token and
 * privateKey. refreshFromServer and the setters funnel into applyAccountChanges, which merges only
 * the supplied values, writes each changed key and builds a bit flag of what changed. It then
 * compares login and binding state before and after the merge to decide on a login notification.
 * logout clears fields, rewrites every key and sends a logout notification.
 */
package app.account;

import android.text.TextUtils;

import com.dralaro.jni.JNIUtil;
import com.dralaro.utils.LogUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import account.VipUtil;
import account.VipUtil.VipListener;
import analytics.UserEventTracker;
import app.api.ApiEndpoints;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.ui.AesUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class Account {
    public static final String TAG = "Account";
    /**
     * Single shared instance returned by getInstance; every caller reads and writes the same
     * fields.
     */
    public static final Account INSTANCE = new Account();
    public static final int TYPE_DEFAULT = 1;
    /**
     * Newest reply time seen from the server. refreshFromServer overwrites it on each response,
     * and shouldNotify compares it with a per-user stored time. It is not written to hostPrefs
     * here.
     */
    public long lastReplyTime;
    /**
     * Set to -1 by clearFields. applyAccountChanges only accepts values of 0 or more, so a caller
     * passing -1 means leave it unchanged.
     */
    public int identity;
    /**
     * Holds the raw blob only after parseEncryptedInfo succeeds; on any failure it stays empty,
     * along with token and privateKey.
     */
    public String encryptedInfo = "";
    public String userName = "";
    public String nick = "";
    public String introduction;
    public String privateKey;
    public String token;
    public String pic = "";
    public String phone = "";
    /**
     * Name the current fields belong to; applyAccountChanges compares against it to decide whether
     * to wipe fields for a different user. logout clears userName but not this, so logging back in
     * under the same name keeps isUserChanged false.
     */
    public String lastUserName;
    public int monthTicket;//月票数量
    public boolean canUpdateNick;
    public String vipInfo;
    public String bindWechat;
    public String bindQq;
    public int amountVoucher;//抵用券数量
    public int amountMain; //主货币数量
    public int readCouponAmount;//阅读卷数量
    public String boyGirlStatus = "";//性别
    public String createTime = "";//创建时间
    public boolean newUserWelfare; // 新人专享权益

    public static Account getInstance() {
        return INSTANCE;
    }

    /**
     * Resets the three session fields first, so a failed parse leaves no token and isLoggedIn
     * becomes false. The blob is JSON holding an encrypted key and AES data. The key is decrypted
     * through JNIUtil and then used to decrypt the data, whose JSON supplies userPriKey and token.
     * encryptedInfo is assigned last, so it keeps the blob only when every step succeeded.
     * Catching Throwable also covers errors thrown from the native call.
     */
    private void parseEncryptedInfo(String encryptedStr) {
        encryptedInfo = "";
        token = "";
        privateKey = "";
        if (TextUtils.isEmpty(encryptedStr)) {
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject(encryptedStr);
            String aesKey = jsonObject.optString("aesKey");
            String aesDataStr = jsonObject.optString("aesData");
            String decryptKey = JNIUtil.decryptByPubicKey(aesKey);
            String dataStr = AesUtil.decrypt(aesDataStr, decryptKey);

            jsonObject = new JSONObject(dataStr);
            privateKey = jsonObject.optString("userPriKey");
            token = jsonObject.optString("token");
            encryptedInfo = encryptedStr;
        } catch (Throwable throwable) {
            LogUtil.e(TAG, "parseEncryptedInfo, error, " + throwable.getMessage());
        }
    }

    public static long getLastReplyTime(Account account) {
        return account.lastReplyTime;
    }

    /**
     * Writes the time and returns it; the refreshFromServer callback reaches it through
     * Account.this.
     */
    public static long setLastReplyTime(Account account, long time) {
        account.lastReplyTime = time;
        return time;
    }

    /**
     * Listeners are held weakly, so registration does not keep them alive. Entries whose referent
     * was collected are pruned during the next add or remove.
     */
    public List<WeakReference<VipListener>> listeners;

    /**
     * Shared by addListener and removeListener. Removing before any list exists is a no-op;
     * otherwise the list is created lazily. Matching is by reference, and found stops the same
     * listener from being added twice. On removal the drop list is created up front because a
     * match must be added to it; on add it is created only if a cleared reference turns up.
     * Entries are removed after the loop, because removing while iterating the list would fail.
     */
    private void updateListener(VipListener listener, boolean isAdd) {
        if (listeners == null && !isAdd) {
            return;
        }

        if (listeners == null) {
            listeners = new ArrayList<>();
        }

        boolean found = false;
        List<WeakReference<VipListener>> removeInfos = isAdd ? null : new ArrayList<>();
        for (WeakReference<VipListener> info : listeners) {
            if (info.get() == null) {
                if (removeInfos == null) {
                    removeInfos = new ArrayList<>();
                }
                removeInfos.add(info);
                continue;
            }

            VipListener existing = info.get();
            if (existing == listener) {
                found = true;
                if (!isAdd) {
                    removeInfos.add(info);
                }
            }
        }

        if (removeInfos != null && removeInfos.size() > 0) {
            listeners.removeAll(removeInfos);
        }

        if (isAdd && !found) {
            listeners.add(new WeakReference<>(listener));
        }
    }

    public void addListener(VipListener listener) {
        updateListener(listener, true);
    }

    /**
     * Passes the OR of the change bits to onFailure of each live listener; for example, a new nick
     * and a new pic give 0x4 | 0x2 = 0x6.
     */
    private void notifyUserInfoChanged(int changeFlag) {
        if (listeners != null) {
            for (WeakReference<VipListener> info : listeners) {
                if (info.get() != null) {
                    info.get().onFailure(changeFlag);
                }
            }
        }
    }

    /**
     * Tells ToastUtil first, then calls onResult on each live listener with whether the account
     * belongs to a different user than before.
     */
    private void notifyLoginState(boolean isChanged) {
        ToastUtil.onLogin(isChanged);

        if (listeners != null) {
            for (WeakReference<VipListener> info : listeners) {
                if (info.get() != null) {
                    info.get().onResult(isChanged);
                }
            }
        }
    }

    // 通知用户退出登录
    private void notifyLogout() {
        // Tells ToastUtil before calling onSuccess on each live listener.
        ToastUtil.onLogout();

        if (listeners != null) {
            for (WeakReference<VipListener> info : listeners) {
                if (info.get() != null) {
                    info.get().onSuccess();
                }
            }
        }
    }

    /**
     * Resets profile, balances, bindings and session fields to empty values. userName,
     * lastUserName, monthTicket, readCouponAmount, boyGirlStatus and lastReplyTime are left as
     * they are. identity becomes -1, while the two amounts become 0.
     */
    private void clearFields() {
        pic = "";
        nick = "";
        introduction = "";
        canUpdateNick = false;
        newUserWelfare = false;
        phone = "";
        amountMain = 0;
        amountVoucher = 0;
        vipInfo = "";
        bindWechat = "";
        bindQq = "";
        encryptedInfo = "";
        token = "";
        privateKey = "";
        createTime = "";
        identity = -1;
    }

    /**
     * Writes every persisted field at once; logout uses it to store the cleared state, whereas
     * applyAccountChanges writes only the keys it changes. lastReplyTime, lastUserName, token and
     * privateKey get no key of their own, and token and privateKey are rebuilt from
     * ACCOUNT_INFO_SELF.
     */
    private void saveToPrefs() {
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_NAME", userName);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_NICK", nick);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_PIC", pic);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_PHONE", phone);
        ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_AMOUNT_MAIN", amountMain);
        ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_AMOUNT_VOUCHER", amountVoucher);
        ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_MONTH_TICKET", monthTicket);
        ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_READ_COUPON", readCouponAmount);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_VIP_ARRAY_INFO", vipInfo);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_BIND_WECHAT", bindWechat);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_BIND_QQ", bindQq);
        ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_IDENTITY", identity);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_SELF", encryptedInfo);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_INTRODUCTION", introduction);
        ConfigKeys.hostPrefs.putBoolean("ACCOUNT_INFO_CANUPDATENICK", canUpdateNick);
        ConfigKeys.hostPrefs.putBoolean("ACCOUNT_INFO_NEW_USER_WELFARE_PERIOD", newUserWelfare);
        ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_BOY_GIRL_STATUS", boyGirlStatus);
        ConfigKeys.hostPrefs.putString("ACCOUNT_USER_CREATE_TIME", createTime);
    }

    /**
     * With no phone and no binding it always returns false. Otherwise it compares lastReplyTime
     * against a time stored per user name in USER_STORE, defaulting to 0. For example,
     * lastReplyTime 500 against a stored 300 returns true, and with nothing stored any positive
     * time returns true.
     */
    public boolean shouldNotify() {
        if (hasNoBinding()) {
            return false;
        }
        long lastTime = ConfigKeys.USER_STORE.getLong(userName + "_nofity_create_time", 0L);
        return lastReplyTime > lastTime;
    }

    /**
     * Like the other single-field setters, it passes null or -1 for every other value so they stay
     * unchanged. It passes the current bindWechat and bindQq back because the binding fields are
     * overwritten even with null.
     */
    public void setMonthTicket(int monthTicket) {
        updateAccountFields(userName, null, null, null, null, null, -1, -1, -1, monthTicket, -1, null, bindWechat, bindQq, null, null,
                null, null);
    }

    public void setVipInfo(String vipInfo) {
        updateAccountFields(userName, null, null, null, null, vipInfo, -1, -1, -1, -1, -1, null, bindWechat, bindQq, null, null, null,
                null);
    }

    public void setReadCouponAmount(int readCouponAmount) {
        updateAccountFields(userName, null, null, null, null, null, -1, -1, -1, -1, readCouponAmount, null, bindWechat, bindQq, null, null, null,
                null);
    }

    /**
     * Needs both a user name and a token; the token only comes from a successfully parsed
     * encrypted blob.
     */
    public boolean isLoggedIn() {
        return !TextUtils.isEmpty(userName) && !TextUtils.isEmpty(token);
    }

    public void setBindQq(String qq) {
        updateAccountFields(userName, null, null, null, null, null, -1, -1, -1, -1, -1, null, bindWechat, qq, null, null, null,
                null);
    }

    public void setBindWechat(String wx) {
        updateAccountFields(userName, null, null, null, null, null, -1, -1, -1, -1, -1, null, wx, bindQq, null, null, null,
                null);
    }

    /**
     * 是否未绑定手机、微信、QQ中的任何一个
     */
    public boolean hasNoBinding() {
        return TextUtils.isEmpty(phone) && TextUtils.isEmpty(bindWechat) && TextUtils.isEmpty(bindQq);
    }

    /**
     * Reads each key back with its default: canUpdateNick defaults to true, boyGirlStatus to "1"
     * and identity to 0, unlike the values clearFields sets. Setting lastUserName here means the
     * next applyAccountChanges for the same name does not wipe fields. The encrypted blob is
     * parsed last to rebuild token and privateKey, so login state after loading depends on that
     * decryption.
     */
    public void loadFromPrefs() {
        lastUserName = userName = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_NAME", "");
        nick = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_NICK", "");
        pic = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_PIC", "");
        introduction = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_INTRODUCTION", "");
        canUpdateNick = ConfigKeys.hostPrefs.getBoolean("ACCOUNT_INFO_CANUPDATENICK", true);
        newUserWelfare = ConfigKeys.hostPrefs.getBoolean("ACCOUNT_INFO_NEW_USER_WELFARE_PERIOD", false);
        phone = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_PHONE", "");
        amountMain = ConfigKeys.hostPrefs.getInt("ACCOUNT_INFO_AMOUNT_MAIN", 0);
        amountVoucher = ConfigKeys.hostPrefs.getInt("ACCOUNT_INFO_AMOUNT_VOUCHER", 0);
        monthTicket = ConfigKeys.hostPrefs.getInt("ACCOUNT_INFO_MONTH_TICKET", 0);
        readCouponAmount = ConfigKeys.hostPrefs.getInt("ACCOUNT_INFO_READ_COUPON", 0);
        vipInfo = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_VIP_ARRAY_INFO", "");
        bindWechat = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_BIND_WECHAT", "");
        bindQq = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_BIND_QQ", "");
        identity = ConfigKeys.hostPrefs.getInt("ACCOUNT_INFO_IDENTITY", 0);
        boyGirlStatus = ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_BOY_GIRL_STATUS", "1");
        createTime = ConfigKeys.hostPrefs.getString("ACCOUNT_USER_CREATE_TIME", "");
        parseEncryptedInfo(ConfigKeys.hostPrefs.getString("ACCOUNT_INFO_SELF", ""));
    }

    /**
     * 退出登陆
     */
    public void logout() {
        // userName is emptied before saving, so ACCOUNT_INFO_NAME is stored empty. With
        // clearFields emptying the token, isLoggedIn is already false before listeners hear of the
        // logout.
        userName = "";
        clearFields();
        saveToPrefs();
        notifyLogout();
    }

    public void updateFromJson(JSONObject json, String vipInfo) {
        updateFromJsonWithCheck(json, vipInfo, true);
    }

    /**
     * Returns without change for a null object, or when checkLogin is set and no one is logged in.
     * The object's userName must equal the current one, so this path updates the account but never
     * switches it.
     */
    public void updateFromJsonWithCheck(JSONObject json, String vipInfo, boolean checkLogin) {
        if (json == null) {
            return;
        }
        if (checkLogin && !isLoggedIn()) {
            return;
        }

        String targetUserName = json.optString("userName");
        if (!TextUtils.equals(targetUserName, userName)) {
            LogUtil.e(TAG, "更新个人信息异常，用户名不一致：current=" + userName + ", target=" + targetUserName);
            return;
        }

        String nick = json.optString("nick");
        String avatar = json.optString("avatar");
        String phone = json.optString("phone");
        String introduction = json.optString("introduction");
        // optBoolean and optInt give false and 0 for missing keys, and 0 passes the >= 0 checks in
        // applyAccountChanges. So a missing amount, ticket count or type sets that field to 0.
        boolean canUpdateNick = json.optBoolean("canUpdateNick");
        int amountMain = json.optInt("amount");
        int amountVoucher = json.optInt("voucherAmount");
        int monthTicket = json.optInt("monthTicket");
        int readCoupon = json.optInt("readCouponAmount");
        int identity = json.optInt("type");
        boolean isNotEmptyWx = !TextUtils.isEmpty(json.optString("bindWechat"));
        boolean isNotEmptyQQ = !TextUtils.isEmpty(json.optString("bindQQ"));
        // A non-empty binding id keeps the nickname, falling back to the has_bind resource text
        // when the nickname key is absent. An empty id gives "", which clears the stored binding.
        String wcNick = isNotEmptyWx ? json.optString("wechatNickname", ResourceUtil.getString(R.string.has_bind)) : "";
        String qqNick = isNotEmptyQQ ? json.optString("qqNickname", ResourceUtil.getString(R.string.has_bind)) : "";
        String preference = json.optString("preference");//性别
        String createTime = json.optString("createTime");
        boolean isNewUser = json.optBoolean("newUser");
        // Tracking runs before the merge, whether or not any field changes.
        UserEventTracker.trackUserProfile(createTime, vipInfo);

        // preference is passed as boyGirlStatus, but updateAccountFields passes alwaysCheckBoyGirl
        // as false, so it is not applied on this path.
        updateAccountFields(targetUserName, avatar, nick, introduction, canUpdateNick, phone, identity, amountMain
                , amountVoucher, monthTicket, readCoupon, null, wcNick, qqNick, vipInfo, preference, createTime, isNewUser);
    }

    // 从服务端主动拉取，更新当前用户信息
    public void refreshFromServer() {
        // Skips the request when no one is logged in, because the response is only merged for the
        // current logged-in user.
        if (!isLoggedIn()) {
            LogUtil.i(TAG, "updateAccountInfo, 未登录, 返回");
            return;
        }

        SignedNetHelper.getInstance().get(ApiEndpoints.mixInfoUrl, new TaggedLogCallback<JSONObject>(TAG) {
            @Override
            public void onResult(JSONObject response, boolean success) {
                JSONObject userInfo = response.optJSONObject("userInfo");
                JSONArray vipArray = response.optJSONArray("vipInfo");
                // A missing vipInfo array becomes null, which applyAccountChanges treats as leave
                // unchanged.
                String vipJson = vipArray != null ? vipArray.toString() : null;
                long lastReplyTime = response.optLong("lastReplyTime");
                // changed must be computed before setLastReplyTime overwrites the old value. For
                // example, a stored 100 and a received 150 reset reader data, while 150 against
                // 150 does not. The received time is stored even when it is older, or 0 because
                // the key is absent.
                boolean changed = lastReplyTime > getLastReplyTime(Account.this);
                setLastReplyTime(Account.this, lastReplyTime);

                if (changed) {
                    VipUtil.resetReaderData();
                }

                // A response without userInfo gives null, which updateFromJson ignores.
                updateFromJson(userInfo, vipJson);
            }
        });
    }

    public void removeListener(VipListener listener) {
        updateListener(listener, false);
    }

    public void setAmountMain(int amountMain) {
        // -1 leaves the voucher count unchanged.
        setAmounts(amountMain, -1);
    }

    public void setAmounts(int amountMain, int amountVoucher) {
        updateAccountFields(userName, null, null, null, null, null, -1, amountMain, amountVoucher, -1, -1, null, bindWechat, bindQq,
                null, null, null, null);
    }

    /**
     * The only caller shown that sets alwaysCheckBoyGirl, so it is the only path here that changes
     * boyGirlStatus. Passing identity 0 stores 0 if the current value differs.
     */
    public void updateNameAndBoyGirlStatus(String name, String boyGirlStatus) {
        applyAccountChanges(name, null, null, null, null, null, 0, -1, -1, -1, -1, null, bindWechat,
                bindQq, null, boyGirlStatus, null, null, true);

    }

    public void updateUserInfo(String name, String nick, Boolean canUpdateNick, String pic, String introduction) {
        // Identity comes from VipUtil.getUserType() rather than from this object, and is stored
        // only if it is 0 or more.
        updateAccountFields(name, pic, nick, introduction, canUpdateNick, null, VipUtil.getUserType(), -1, -1, -1, -1, null, bindWechat, bindQq,
                null, null, null, null);
    }

    /**
     * Same as applyAccountChanges with alwaysCheckBoyGirl false, so boyGirlStatus is ignored.
     */
    public void updateAccountFields(String userName, String pic, final String nick, String introduction, Boolean canUpdateNick, String phone,
                                    int identity, int amountMain, int amountVoucher, int monthTicket, int readCouponAmount, String encryptedInfo, String bindWechatNick,
                                    String bindQQNick, String vipInfo, String boyGirlStatus, String createTime, Boolean isNewUser) {
        applyAccountChanges(userName, pic, nick, introduction, canUpdateNick, phone, identity, amountMain, amountVoucher, monthTicket, readCouponAmount, encryptedInfo, bindWechatNick
                , bindQQNick, vipInfo, boyGirlStatus, createTime, isNewUser, false);
    }

    /**
     * Each argument follows a sentinel: null or empty strings, null Booleans and negative ints
     * mean keep the current value. The two binding nicknames are the exception and replace their
     * fields even when null or empty. An empty userName aborts before anything changes. Login and
     * binding state are captured before the merge so the end can detect a transition.
     */
    public void applyAccountChanges(String userName, String pic, final String nick, String introduction, Boolean canUpdateNick, String phone,
                                    int identity, int amountMain, int amountVoucher, int monthTicket, int readCouponAmount, String encryptedInfo, String bindWechatNick,
                                    String bindQQNick, String vipInfo, String boyGirlStatus, String createTime, Boolean newUserWelfare, boolean alwaysCheckBoyGirl) {
        if (TextUtils.isEmpty(userName)) {
            LogUtil.e(TAG, "updateAccount, 异常, userName is null");
            return;
        }

        boolean lastHasLogin = isLoggedIn();
        boolean hasNoBinding = hasNoBinding();
        // A name different from the one the fields belong to wipes them first, so values left from
        // the previous user are not mixed with the new one.
        boolean isUserChanged = !TextUtils.equals(lastUserName, userName);
        if (isUserChanged) {
            clearFields();
        }

        // 各字段变更对应的标记位
        int changeFlag = 0;
        String logMsg = "更新信息, 变更如下：";
        // Bit 0x1 marks a name change. The name is written to hostPrefs at once, as is each later
        // field when it changes.
        if (!TextUtils.equals(this.userName, userName)) {
            this.userName = lastUserName = userName;
            changeFlag |= 0x1;
            logMsg += " userName=" + this.userName;
            ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_NAME", this.userName);
        }

        if (!TextUtils.isEmpty(pic)) {
            if (!TextUtils.equals(this.pic, pic)) {
                this.pic = pic;
                changeFlag |= 0x2;
                logMsg += " mUserPic=" + this.pic;
                ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_PIC", this.pic);
                // A new picture also calls VipUtil.resetShelf.
                VipUtil.resetShelf();
            }
        }

        if (!TextUtils.isEmpty(nick)) {
            if (!TextUtils.equals(this.nick, nick)) {
                this.nick = nick;
                changeFlag |= 0x4;
                logMsg += " mUserNick=" + this.nick;
                ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_NICK", this.nick);
            }
        }
        if (!TextUtils.isEmpty(introduction)) {
            if (!TextUtils.equals(this.introduction, introduction)) {
                this.introduction = introduction;
                changeFlag |= 0x8;
                logMsg += " mIntroduction = " + this.introduction;
                ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_INTRODUCTION", this.introduction);
            }
        }

        if (canUpdateNick != null) {
            if (this.canUpdateNick != canUpdateNick) {
                this.canUpdateNick = canUpdateNick;
                changeFlag |= 0x10;
                logMsg += " mCanUpdateNick = " + this.canUpdateNick;
                ConfigKeys.hostPrefs.putBoolean("ACCOUNT_INFO_CANUPDATENICK", this.canUpdateNick);
            }
        }

        if (newUserWelfare != null) {
            if (this.newUserWelfare != newUserWelfare) {
                this.newUserWelfare = newUserWelfare;
                // No log text is added for this change, only the 0x1000 bit.
                changeFlag |= 0x1000;
                ConfigKeys.hostPrefs.putBoolean("ACCOUNT_INFO_NEW_USER_WELFARE_PERIOD", this.newUserWelfare);
            }
        }

        if (!TextUtils.isEmpty(phone)) {
            if (!TextUtils.equals(this.phone, phone)) {
                this.phone = phone;
                changeFlag |= 0x400;
                logMsg += " mUserPhone=" + this.phone;
                ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_PHONE", this.phone);
            }
        }

        if (amountMain >= 0) {
            if (this.amountMain != amountMain) {
                this.amountMain = amountMain;
                changeFlag |= 0x200;
                logMsg += " mUserAmountMain=" + amountMain;
                ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_AMOUNT_MAIN", this.amountMain);
            }
        }

        if (amountVoucher >= 0) {
            if (this.amountVoucher != amountVoucher) {
                this.amountVoucher = amountVoucher;
                changeFlag |= 0x100;
                logMsg += " mUserAmountVoucher=" + amountVoucher;
                ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_AMOUNT_VOUCHER", this.amountVoucher);
            }
        }

        if (monthTicket >= 0) {
            if (this.monthTicket != monthTicket) {
                this.monthTicket = monthTicket;
                changeFlag |= 0x2000;
                logMsg += " mMonthTicket=" + monthTicket;
                ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_MONTH_TICKET", this.monthTicket);
            }
        }

        if (readCouponAmount >= 0) {
            if (this.readCouponAmount != readCouponAmount) {
                this.readCouponAmount = readCouponAmount;
                changeFlag |= 0x4000;
                logMsg += " readCouponAmount=" + this.readCouponAmount;
                ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_READ_COUPON", this.readCouponAmount);
            }
        }

        if (vipInfo != null) {
            if (!TextUtils.equals(this.vipInfo, vipInfo)) {
                this.vipInfo = vipInfo;
                changeFlag |= 0x20000;
                logMsg += " mVipExpireTime=" + this.vipInfo;
                ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_VIP_ARRAY_INFO", this.vipInfo);
            }
        }

        // No emptiness check here: null or "" replaces the stored binding, which is how
        // updateFromJsonWithCheck records an unbinding.
        if (!TextUtils.equals(this.bindWechat, bindWechatNick)) {
            this.bindWechat = bindWechatNick;
            changeFlag |= 0x8000;
            logMsg += " mBindWechatNick=" + this.bindWechat;
            ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_BIND_WECHAT", this.bindWechat);
        }
        if (!TextUtils.equals(this.bindQq, bindQQNick)) {
            this.bindQq = bindQQNick;
            changeFlag |= 0x10000;
            logMsg += " mBindQQNick=" + bindQQNick;
            ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_BIND_QQ", this.bindQq);
        }

        // A new blob is decrypted to refresh token and privateKey. What is stored is
        // this.encryptedInfo after parsing, which is empty if decryption failed. No change bit is
        // set for it.
        if (!TextUtils.isEmpty(encryptedInfo)) {
            if (!TextUtils.equals(this.encryptedInfo, encryptedInfo)) {
                parseEncryptedInfo(encryptedInfo);
                logMsg += " 密钥";
                ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_SELF", this.encryptedInfo);
            }
        }

        if (alwaysCheckBoyGirl && !TextUtils.isEmpty(boyGirlStatus)) {
            // "0" is never stored, and a change sets bit 0x20.
            if (!TextUtils.equals(boyGirlStatus, "0") && !TextUtils.equals(this.boyGirlStatus, boyGirlStatus)) {
                this.boyGirlStatus = boyGirlStatus;
                changeFlag |= 0x20;
                logMsg += " mBoyGirlStatus=" + this.boyGirlStatus;
                ConfigKeys.hostPrefs.putString("ACCOUNT_INFO_BOY_GIRL_STATUS", boyGirlStatus);
            }
        }

        if (!TextUtils.isEmpty(createTime)) {
            if (!TextUtils.equals(this.createTime, createTime)) {
                this.createTime = createTime;
                changeFlag |= 0x800;
                logMsg += " mCreateTime=" + this.createTime;
                ConfigKeys.hostPrefs.putString("ACCOUNT_USER_CREATE_TIME", this.createTime);
            }
        }

        // Identity is stored without a change bit, so listeners are not told about it.
        if (identity >= 0) {
            if (identity != this.identity) {
                // 身份只需要存储，不需要变更接口
                this.identity = identity;
                ConfigKeys.hostPrefs.putInt("ACCOUNT_INFO_IDENTITY", this.identity);
            }
        }

        boolean hasLoginNow = isLoggedIn();
        boolean hasNoBindingNow = hasNoBinding();
        // Login is announced when the user goes from logged out to logged in, or stays logged in
        // and gains a first phone or binding after having none. The before-values were taken ahead
        // of clearFields, so a user switch compares against the previous user's state.
        if ((!lastHasLogin && hasLoginNow) || (hasNoBinding && hasLoginNow && !hasNoBindingNow)) {
            logMsg += " 通知登录 isAccountChanged=" + isUserChanged;
            notifyLoginState(isUserChanged);
        }

        // Every bit used is positive and below the sign bit, so any change makes the flag
        // positive.
        if (changeFlag > 0) {
            notifyUserInfoChanged(changeFlag);
        }

        LogUtil.i(TAG, logMsg);

    }

    /**
     * Passes identity 0, so identity is set to 0 if it differs. A non-empty encryptedInfo here
     * restores the token and can trigger the login notification.
     */
    public void updateProfileAndPhone(String name, String pic, String nick, String phone, String encryptedInfo, String boyGirlStatus) {
        updateAccountFields(name, pic, nick, null, null, phone, 0, -1, -1, -1, -1, encryptedInfo, bindWechat,
                bindQq, null, boyGirlStatus, null, null);
    }
}
