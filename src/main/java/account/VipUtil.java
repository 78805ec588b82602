/*
 * Static facade over the Account singleton: most methods read one of its fields or forward to one
 * of its setters or update calls, so every caller shares that one in-memory account state. The VIP
 * methods re-parse the vipInfo JSON array string on each call and use the first entry matching the
 * requested type. They report an empty string, 0 or null when that string is missing, malformed or
 * empty. The personal-ad flag lives in ConfigKeys.USER_STORE under a key built from the current
 * user name. A few methods only trigger UI refreshes, dialogs or navigation through helper
 * classes.
 */
package account;

import android.text.TextUtils;

import app.account.Account;
import app.fee2.FeeItem;
import app.home.helper.HomeTabHelper;
import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.prefs.ConfigKeys;
import app.reading.helper.ReadingUiHelper;
import app.ui.AesUtil;
import app.ui.DateHelper;
import app.ui.NumberParser;

import com.dralaro.utils.DateUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ui.dialog.DialogCallback;

/**
 * VIP工具类
 * <p>
 * 注意：此类委托给Account管理器进行实际存储
 */
public class VipUtil {
    /**
     * Each flag is a distinct power of two, so several can be OR-ed into one int and each tested
     * on its own with a bitwise AND; for example FLAG_BIT_4 | FLAG_BIT_256 is 260, and 260 &
     * FLAG_BIT_4 is non-zero.
     */
    public static final int FLAG_BIT_1 = 1;
    public static final int FLAG_BIT_2 = 2;
    public static final int FLAG_BIT_4 = 4;
    public static final int FLAG_BIT_8 = 8;
    public static final int FLAG_BIT_16 = 16;
    public static final int FLAG_BIT_32 = 32;
    public static final int FLAG_BIT_256 = 256;
    public static final int FLAG_BIT_512 = 0x200;
    public static final int FLAG_BIT_1024 = 0x400;
    public static final int FLAG_BIT_2048 = 0x800;
    public static final int FLAG_BIT_4096 = 0x1000;
    public static final int FLAG_BIT_8192 = 0x2000;
    public static final int FLAG_BIT_16384 = 0x4000;
    public static final int FLAG_BIT_32768 = 0x8000;
    public static final int FLAG_BIT_65536 = 65536;
    public static final int FLAG_BIT_131072 = 131072;

    /**
     * 账户变化监听器
     */
    public interface VipListener {
        void onSuccess();

        void onResult(boolean isSuccess);

        void onFailure(int errorCode);
    }

    /**
     * Registration is delegated to the Account singleton; pass the same instance to removeListener
     * to unregister it.
     */
    public static void addListener(VipListener listener) {
        Account.getInstance().addListener(listener);
    }

    public static void removeListener(VipListener listener) {
        Account.getInstance().removeListener(listener);
    }

    /**
     * 使用用户私钥解密
     *
     * @param encryptedData 加密的数据
     * @return 解密结果，无私钥时返回空串
     */
    public static String decryptWithKey(String encryptedData) {
        // Without a stored private key, AesUtil is not called and the empty string is returned.
        String privateKey = Account.getInstance().privateKey;
        if (TextUtils.isEmpty(privateKey)) {
            return "";
        }
        return AesUtil.decrypt(encryptedData, privateKey);
    }

    public static int getBalanceValue() {
        int value = Account.getInstance().amountMain;
        return value;
    }

    public static int getScoreValue() {
        return Account.getInstance().amountVoucher;
    }

    public static String getUserId() {
        // Returns the account's createTime field, the same string isChannelBlocked searches for
        // today's date.
        return Account.getInstance().createTime;
    }

    /**
     * 获取用户类型
     *
     * @return {@link app.account.Account#identity}
     */
    public static int getUserType() {
        return Account.getInstance().identity;
    }

    /**
     * 获取用户私钥
     *
     * @return See {@link app.account.Account#privateKey}
     */
    public static String getEncryptKey() {
        return Account.getInstance().privateKey;
    }

    /**
     * 获取用户等级
     *
     * @return See {@link app.account.Account#monthTicket}
     */
    public static int getLevel() {
        return Account.getInstance().monthTicket;
    }

    /**
     * 获取用户名
     */
    public static String getUserName() {
        return Account.getInstance().userName;
    }

    /**
     * 获取当前用户显示名称
     *
     * @return 显示名称
     */
    public static String getDisplayName() {
        return getDisplayName(Account.getInstance().userName, Account.getInstance().nick);
    }

    /**
     * 从账户信息获取显示名称
     */
    public static String getDisplayName(String userName, String nick) {
        // An empty or null nick falls back to the reader label string followed by the user name;
        // e.g. an empty nick with userName u1 gives that label plus u1, while a non-empty nick is
        // returned as is.
        return TextUtils.isEmpty(nick) ?
                ResourceUtil.getString(R.string.reader) + userName : nick;
    }

    public static String getToken() {
        // Reads the phone field; hasPhone, and through it checkVipOrBind, decides on whether this
        // value is empty.
        return Account.getInstance().phone;
    }

    public static String getSessionId() {
        return Account.getInstance().pic;
    }

    public static String getAvatar() {
        return Account.getInstance().bindQq;
    }

    public static String getVipInfoJson() {
        return Account.getInstance().vipInfo;
    }

    public static String getPhoneNumber() {
        return Account.getInstance().bindWechat;
    }

    /**
     * 获取到期时间
     *
     * @param vipType VIP类型（3 按 vipType 匹配，其他按 vipLevel 为 5 匹配）
     * @return 到期时间
     */
    public static String getVipExpireDate(int vipType) {
        // Every failure path (no info, bad JSON, empty array, no match, empty or zero stamp,
        // unparsable number) ends in the empty string.
        String vipInfo = Account.getInstance().vipInfo;
        if (TextUtils.isEmpty(vipInfo)) {
            return "";
        }
        JSONArray array;
        try {
            array = new JSONArray(vipInfo);
            if (array.length() == 0) {
                return "";
            }
            String expireStamp = "";
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.optJSONObject(i);
                // Selection rule shared with getVipStatus and getVipExpireTimestamp: for vipType 3
                // an entry matches when its own vipType (default 1) is 3; for any other argument
                // it matches when its vipLevel (default 1) is 5, whatever its vipType. E.g.
                // vipType 1 matches {vipLevel:5} but not {vipType:1}.
                if ((vipType == 3 && vipType == obj.optInt("vipType", 1) || (vipType != 3
                        && obj.optInt("vipLevel", 1) == 5))) {
                    expireStamp = obj.optString("expireTimestamp");
                    // A missing timestamp and the literal "0" are both treated as no expiry.
                    if (TextUtils.isEmpty(expireStamp) || TextUtils.equals("0", expireStamp)) {
                        expireStamp = "";
                    }

                    // Only the first matching entry is used; later matches are ignored.
                    break;
                }
            }

            try {
                // When nothing usable was found expireStamp is empty, so Long.parseLong throws
                // NumberFormatException and the catch returns the empty string; otherwise the
                // yyyy-MM-dd result has its dashes replaced, giving yyyy/MM/dd.
                return DateUtil.getFormatStr(Long.parseLong(expireStamp), "yyyy-MM-dd")
                        .replace("-", "/");
            } catch (NumberFormatException e) {
                return "";
            }
        } catch (JSONException e) {
            return "";
        }
    }

    /**
     * 获取VIP状态
     *
     * @param vipType VIP类型（3 按 vipType 匹配，其他按 vipLevel 为 5 匹配）
     * @return 0 未开通 1 已开通 2 已过期
     */
    public static int getVipStatus(int vipType) {
        // Returns 1 when the first matching entry has vip true, 2 when it has vip false but a
        // non-zero expireTimestamp, and 0 for no match, bad or empty JSON, or an entry without
        // expiry.
        String vipInfo = Account.getInstance().vipInfo;
        if (TextUtils.isEmpty(vipInfo)) {
            return 0;
        }
        JSONArray array;
        try {
            array = new JSONArray(vipInfo);
        } catch (JSONException e) {
            return 0;
        }
        if (array.length() == 0) {
            return 0;
        }

        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if ((vipType == 3 && vipType == obj.optInt("vipType", 1) || (vipType != 3
                    && obj.optInt("vipLevel", 1) == 5))) {

                // The vip flag is checked before the timestamp, so an active entry is 1 whatever
                // its expiry; e.g. {vipLevel:5, vip:false, expireTimestamp:"0"} queried with type
                // 1 gives 0, and with a non-zero stamp gives 2.
                if (obj.optBoolean("vip", false)) {
                    return 1;
                } else {
                    String expireTime = obj.optString("expireTimestamp");
                    if (TextUtils.isEmpty(expireTime) || TextUtils.equals("0", expireTime)) {
                        return 0;
                    } else {
                        return 2;
                    }
                }
            }
        }
        // Reached only when no entry matches, which also counts as never opened.
        return 0;
    }

    /**
     * 是否开通过VIP（生效中或已过期）
     *
     * @param vipType VIP类型（3 按 vipType 匹配，其他按 vipLevel 为 5 匹配）
     */
    public static boolean isVipType(int vipType) {
        // True for status 1 or 2, that is a matching entry that is active or has a recorded
        // expiry.
        return getVipStatus(vipType) == 1 || getVipStatus(vipType) == 2;
    }

    /**
     * 获取对应VIP类型的到期时间戳
     *
     * @param vipType VIP类型（3 按 vipType 匹配，其他按 vipLevel 为 5 匹配）
     * @return 到期时间戳
     */
    public static String getVipExpireTimestamp(int vipType) {
        // Same lookup as getVipExpireDate but returns the raw expireTimestamp string, with empty
        // and "0" both reported as the empty string.
        String vipInfo = Account.getInstance().vipInfo;
        if (TextUtils.isEmpty(vipInfo)) {
            return "";
        }
        JSONArray array;
        try {
            array = new JSONArray(vipInfo);
        } catch (JSONException e) {
            return "";
        }
        if (array.length() == 0) {
            return "";
        }

        String expireStamp = "";
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if ((vipType == 3 && vipType == obj.optInt("vipType", 1) || (vipType != 3
                    && obj.optInt("vipLevel", 1) == 5))) {
                expireStamp = obj.optString("expireTimestamp");
                if (TextUtils.isEmpty(expireStamp) || TextUtils.equals("0", expireStamp)) {
                    expireStamp = "";
                }
                break;
            }
        }
        return expireStamp;
    }

    /**
     * 获取VIP商品，按到期时间从晚到早排序
     *
     * @param isExpired true：仅返回生效中的VIP；false：返回有到期时间的VIP
     */
    public static ArrayList<FeeItem> getVipProducts(boolean isExpired) {
        // Returns null when vipInfo is empty, invalid JSON or an empty array; otherwise a list
        // that may still be empty. Unlike the lookups above, every entry is considered regardless
        // of vipType or vipLevel.
        String vipInfo = Account.getInstance().vipInfo;
        if (TextUtils.isEmpty(vipInfo)) {
            return null;
        }
        JSONArray array;
        try {
            array = new JSONArray(vipInfo);
        } catch (JSONException e) {
            return null;
        }
        if (array.length() == 0) {
            return null;
        }

        ArrayList<FeeItem> products = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            String expireStamp = obj.optString("expireTimestamp");
            FeeItem product = new FeeItem(obj.optString("vipProductName"),
                    expireStamp,
                    obj.optString("vipLevel"),
                    obj.optString("icon"),
                    obj.optInt("vipType", 1));

            // selected mirrors the entry's vip flag, which defaults to false.
            product.selected = obj.optBoolean("vip");
            // With isExpired true only entries whose vip flag is true are kept; with false, any
            // entry with a non-empty expireTimestamp is kept, active or not, so {vip:false,
            // expireTimestamp:"0"} is kept there since "0" is not empty.
            if (isExpired && obj.optBoolean("vip")) {
                products.add(product);
            } else if (!isExpired && !TextUtils.isEmpty(expireStamp)) {
                products.add(product);
            }

            // Orders the list by each item's desc read through NumberParser.parseLong, largest
            // value first.
            Collections.sort(products, new Comparator<FeeItem>() {
                @Override
                public int compare(FeeItem a, FeeItem b) {
                    return Long.compare(NumberParser.parseLong(b.desc), NumberParser.parseLong(a.desc));
                }
            });
        }
        return products;
    }

    public static boolean isLoggedIn() {
        // Delegates to Account.shouldNotify, while isVerified delegates to Account.isLoggedIn; the
        // two are separate checks on Account.
        return Account.getInstance().shouldNotify();
    }

    public static boolean hasPhone() {
        return !TextUtils.isEmpty(getToken());
    }

    /**
     * 是否有手机号
     */
    public static boolean hasPhoneNumber() {
        // Checks the bindWechat field, which getPhoneNumber returns and setNickname writes,
        // whereas hasPhone checks the phone field through getToken.
        return !TextUtils.isEmpty(Account.getInstance().bindWechat);
    }

    /**
     * 是否可以修改昵称
     *
     * @return true 可以修改 false 不可修改
     */
    public static boolean isFlagN() {
        return Account.getInstance().canUpdateNick;
    }

    /**
     * 是否是未设置昵称
     */
    public static boolean isNicknameEmpty() {
        return TextUtils.isEmpty(Account.getInstance().nick);
    }

    public static void setCoinCount(int count) {
        Account.getInstance().setAmountMain(count);
    }

    public static boolean hasNickname() {
        // Checks the bindQq field, the same one getAvatar returns and setPhone writes.
        return !TextUtils.isEmpty(Account.getInstance().bindQq);
    }

    public static void setNickname(String nickname) {
        Account.getInstance().setBindWechat(nickname);
    }

    public static void setPhone(String phone) {
        Account.getInstance().setBindQq(phone);
    }

    public static int getCount() {
        return Account.getInstance().readCouponAmount;
    }

    public static void setStatus(int count) {
        Account.getInstance().setReadCouponAmount(count);
    }

    public static String getPhoneKey() {
        return Account.getInstance().introduction;
    }

    public static void setToken(String token) {
        // Writes vipInfo, the string every VIP lookup above parses; it must hold a JSON array, as
        // anything else makes those lookups report no VIP.
        Account.getInstance().setVipInfo(token);
    }

    public static String getPayType() {
        // Falls back to "1" when boyGirlStatus is empty or null, whereas isSubscribeEnabled treats
        // an empty value as false.
        return TextUtils.isEmpty(Account.getInstance().boyGirlStatus) ? "1" :
                Account.getInstance().boyGirlStatus;
    }

    public static void setReadMode(int mode) {
        // Writes monthTicket, the value getLevel returns.
        Account.getInstance().setMonthTicket(mode);
    }

    public static void setTaskProgress(int magicBeans, int count) {
        Account.getInstance().setAmounts(magicBeans, count);
    }

    public static void saveLoginInfo(String userName, String nick, String pic, String status,
                                     String remark, String phoneKey) {
        Account.getInstance().updateProfileAndPhone(userName, nick, pic, status, remark, phoneKey);
    }

    public static void resetShelf() {
        ReadingUiHelper.refreshReadingFragment();
    }

    public static void resetReaderData() {
        HomeTabHelper.refreshMainTab();
    }

    public static void saveUserInfo(String userName, String nick, Boolean canUpdateNick, String pic, String remark) {
        Account.getInstance().updateUserInfo(userName, nick, canUpdateNick, pic, remark);
    }

    public static boolean isVerified() {
        return Account.getInstance().isLoggedIn();
    }

    /**
     * 判断是游客身份
     *
     * @return true：是游客 false：已绑定
     */
    public static boolean isGuest() {
        return Account.getInstance().hasNoBinding();
    }

    /**
     * 非游客且 createTime 中包含当天日期时返回 true
     */
    public static boolean isChannelBlocked() {
        // Guests are excluded first, and an empty createTime also gives false, so contains is
        // never called on null.
        if (isGuest()) {
            return false;
        }

        String current = DateHelper.getToday();
        if (TextUtils.isEmpty(Account.getInstance().createTime)) {
            return false;
        }

        // Plain substring test: true when the string from DateHelper.getToday appears anywhere
        // inside createTime, so the stored value must contain it verbatim.
        return Account.getInstance().createTime.contains(current);
    }

    public static boolean isPrivileged() {
        return Account.getInstance().newUserWelfare;
    }

    public static boolean isSubscribeEnabled() {
        return TextUtils.equals(Account.getInstance().boyGirlStatus, "1");
    }

    public static boolean isSpecialGroup() {
        // Compares the identity field, which getUserType also returns, against 1.
        return Account.getInstance().identity == 1;
    }

    /**
     * 获取个性化广告推荐状态
     *
     * @return true 接受推荐 false 不接受推荐
     */
    public static boolean isPersonalAdEnabled() {
        // The flag is stored per user name, so each account keeps its own setting, and it defaults
        // to true until written.
        return ConfigKeys.USER_STORE.getBoolean("USER_PERSONAL_AD_" + getUserName(), true);
    }

    /**
     * @param enable true 接受推荐 false 不接受推荐
     */
    public static void setPersonalAdEnabled(boolean enable) {
        ConfigKeys.USER_STORE.putBoolean("USER_PERSONAL_AD_" + getUserName(), enable);
    }

    public static boolean hasActiveVip(int type) {
        // Only status 1 counts; a status 2 entry gives false here but true in isVipType.
        return getVipStatus(type) == 1;
    }

    /**
     * 是否是当前用户
     *
     * @param userName 用户名
     */
    public static boolean isCurrentUser(String userName) {
        // userName must not be null, since equals is called on it; a null current user name just
        // gives false.
        return userName.equals(getUserName());
    }

    public static void refreshAccount() {
        Account.getInstance().refreshFromServer();
    }

    public static void clearUserInfo() {
        Account.getInstance().loadFromPrefs();
    }

    /**
     * 清除本地相关缓存
     * <p>
     * 用户登出时
     */
    public static void clearCache() {
        Account.getInstance().logout();
    }

    /**
     * 校验是否已绑定，未绑定时引导登录或绑定手机号
     */
    public static boolean checkVipOrBind() {
        // Returns true at once when the phone field is set; otherwise, if bindWechat or bindQq is
        // set, a confirm dialog offers phone binding, and with neither the login screen opens.
        if (hasPhone()) {
            return true;
        } else {
            if (hasPhoneNumber() || hasNickname()) {
                ToastUtil.showConfirmDialog(ResourceUtil.getString(R.string.bind_phone_first),
                        ResourceUtil.getString(R.string.bind_phone_before_ugc),
                        ResourceUtil.getString(R.string.btn_cancel), ResourceUtil.getString(R.string.to_bind), new DialogCallback() {
                            @Override
                            public void onClick(int ret, Object arg) {
                                // Only callback result 11 opens phone verification with argument
                                // 4; any other result does nothing here.
                                if (ret == 11) {
                                    AppRouter.openVerifyPhone(4);
                                }
                            }
                        });
            } else {
                AppRouter.openLogin();
            }
            // False is returned right after showing the dialog or opening login, without waiting
            // for the user, so callers must stop their action rather than rely on the outcome.
            return false;
        }
    }
}
