package account;

import android.text.TextUtils;

import app.account.Account;

/**
 * The current user's coin balance and profile as the card, role and reward pages read them; the
 * values are the account's (VipUtil / Account). BalanceListener is told when the account changes:
 * onBalanceUpdate with the changed-field bits (0x200 is the balance), onBalanceLoaded after a login
 * (true when it is another user), onBalanceStart after a logout.
 */
public class BalanceManager {

    public static String lastCheckedUser;
    public static String lastRefreshUser;

    public abstract static class BalanceListener implements VipUtil.VipListener {

        public abstract void onBalanceStart();

        public abstract void onBalanceUpdate(int type);

        public abstract void onBalanceLoaded(boolean success);

        @Override
        public void onSuccess() {
            onBalanceStart();
        }

        @Override
        public void onResult(boolean isSuccess) {
            onBalanceLoaded(isSuccess);
        }

        @Override
        public void onFailure(int errorCode) {
            onBalanceUpdate(errorCode);
        }
    }

    public static void addListener(BalanceListener listener) {
        VipUtil.addListener(listener);
    }

    public static void removeListener(BalanceListener listener) {
        VipUtil.removeListener(listener);
    }

    public static int getBalance() {
        return VipUtil.getBalanceValue();
    }

    public static void setBalance(int balance) {
        VipUtil.setCoinCount(balance);
    }

    public static String getUserId() {
        return VipUtil.getUserId();
    }

    public static String getUserName() {
        return VipUtil.getUserName();
    }

    public static String getNickName() {
        return VipUtil.getDisplayName();
    }

    public static String getAvatarUrl() {
        return VipUtil.getAvatar();
    }

    /** The name shown for a user: the nick, or the user name when there is none. */
    public static String getDisplayName(String userName, String nick) {
        return VipUtil.getDisplayName(userName, nick);
    }

    /** "1" boy, otherwise girl. */
    public static String getGender() {
        return Account.getInstance().boyGirlStatus;
    }

    public static boolean isGuest() {
        return VipUtil.isGuest();
    }

    public static boolean isLoggedIn() {
        return VipUtil.isVerified();
    }

    /** VIP status of the default VIP type (1); vipKey is not used. */
    public static int getVipStatus(String vipKey) {
        return VipUtil.getVipStatus(1);
    }

    public static String getVipExpireDate(String vipKey) {
        return VipUtil.getVipExpireDate(1);
    }

    /** True once after the logged-in user differs from the one seen at the last call. */
    public static boolean isAccountChanged() {
        String user = VipUtil.getUserName();
        boolean changed = lastCheckedUser != null && !TextUtils.equals(lastCheckedUser, user);
        lastCheckedUser = user;
        return changed;
    }

    /** True once after the user changed since the last call (data shown for the old user). */
    public static boolean needsRefresh() {
        String user = VipUtil.getUserName();
        boolean changed = lastRefreshUser != null && !TextUtils.equals(lastRefreshUser, user);
        lastRefreshUser = user;
        return changed;
    }
}
