/*
 * Opens pages either by fragment class through RouterHelper, or by handing the call to AppRouter
 * for general pages. The page arguments are built with args and put, which pick the Bundle type
 * from each value's runtime type and leave out null values. Many keys are the KEY_* constants, but
 * some pages use their own key constants or literal upper-case names. So the sender and the opened
 * page must agree on both the key and the stored type. openExchangeForm, openExchangeOrder and
 * startAddressEdit share putAddress, so the address keys are the same on all three pages.
 */
package router;

import android.os.Bundle;

import com.dralaro.framework.model.route.RouterHelper;
import com.dralaro.reader.base.fragment.BaseFragment;
import com.dralaro.reader.card.ui.fragment.AddressEditFragment;
import com.dralaro.reader.card.ui.fragment.AddressListFragment;
import com.dralaro.reader.card.ui.fragment.CardBookFragment;
import com.dralaro.reader.card.ui.fragment.CardBoxExchangeSuccessFragment;
import com.dralaro.reader.card.ui.fragment.CardDetailFragment;
import com.dralaro.reader.card.ui.fragment.CardExchangeFragment;
import com.dralaro.reader.card.ui.fragment.CardExchangeRecordFragment;
import com.dralaro.reader.card.ui.fragment.CardExchangeSuccessFragment;
import com.dralaro.reader.card.ui.fragment.CardOrderFragment;
import com.dralaro.reader.card.ui.fragment.CardPickFragment;
import com.dralaro.reader.card.ui.fragment.CardSeriesFragment;
import com.dralaro.reader.card.ui.fragment.CardSmeltFragment;
import com.dralaro.reader.card.ui.fragment.CardSquareFragment;
import com.dralaro.reader.card.ui.fragment.CardTaskFragment;
import com.dralaro.reader.card.ui.fragment.OriginImageFragment;
import com.dralaro.reader.read.ui.fragment.ReadMultiPicFragment;
import com.dralaro.reader.role.ui.fragment.AllRoleFragment;
import com.dralaro.reader.role.ui.fragment.RoleDetailFragment;
import com.dralaro.reader.role.ui.fragment.RoleFansFragment;
import com.dralaro.reader.user.ui.fragment.MonthTicketFragment;
import com.dralaro.reader.user.ui.fragment.MonthTicketRecordFragment;
import com.dralaro.reader.user.ui.fragment.RewardFansListFragment;
import com.dralaro.reader.user.ui.fragment.RewardFragment;
import com.dralaro.reader.world.ui.fragment.RoleListFragment;

import app.permission.AppRouter;
import app.permission.ToastUtil;
import app.reward.ReaderRewardHelper;

/**
 * Opens the card collection and role / tipping / monthly ticket pages, and the
 * general pages those pages link to. Arguments go in the page's bundle under the KEY_* names.
 */
public class CardNavigator {

    public static final String KEY_BOOK_ID = "bookId";
    public static final String KEY_BOOK_NAME = "bookName";
    public static final String KEY_CHAPTER_ID = "chapterId";
    public static final String KEY_CARD_ID = "cardId";
    public static final String KEY_SERIES_ID = "seriesId";
    public static final String KEY_ACTOR_ID = "actorId";
    public static final String KEY_ROLE_ID = "roleId";
    public static final String KEY_TITLE = "title";
    public static final String KEY_TYPE = "type";
    public static final String KEY_URL = "url";
    /**
     * Unlike the other keys, this value is upper-case. The address pages store and read it under
     * this exact text.
     */
    public static final String KEY_INFO_ID = "INFO_ID";
    public static final String KEY_SELECT = "select";
    public static final String KEY_AWARD_ID = "awardId";
    public static final String KEY_TAB = "tab";

    /**
     * Every page opened by class goes through here. The methods below do not use the returned
     * result.
     */
    public static boolean open(Class<?> page, Bundle args) {
        return RouterHelper.startActivityOrFragment(page, args);
    }

    /**
     * A null value leaves the new bundle empty.
     */
    public static Bundle args(String key, Object value) {
        Bundle bundle = new Bundle();
        put(bundle, key, value);
        return bundle;
    }

    /**
     * Integer, Boolean and Long keep their type. Any other non-null value is stored as its
     * String.valueOf text, so a Short 3 or a Double 2.5 arrives as "3" or "2.5" and must be read
     * with getString. A null value adds no key at all.
     */
    public static void put(Bundle bundle, String key, Object value) {
        if (value instanceof Integer) {
            bundle.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            bundle.putBoolean(key, (Boolean) value);
        } else if (value instanceof Long) {
            bundle.putLong(key, (Long) value);
        } else if (value != null) {
            bundle.putString(key, String.valueOf(value));
        }
    }

    // ===================== links and general pages =====================

    public static void openUrl(String url) {
        AppRouter.jump(url);
    }

    public static void openRecharge(boolean closeAfterSuccess) {
        AppRouter.openRecharge(closeAfterSuccess);
    }

    public static void openMyAccount() {
        AppRouter.openMyAccount();
    }

    public static void openMessageCenter() {
        AppRouter.openNotifyReply();
    }

    public static void openUserHome(String userName) {
        AppRouter.openUserHome(userName);
    }

    public static void openVipAgreement() {
        AppRouter.openVipAgreement();
    }

    public static void openRenewAgreement() {
        AppRouter.openVipAutoPurchaseAgreement();
    }

    public static void openVipRecord() {
        AppRouter.openVipRecord();
    }

    /** Closes the current page, back to the book being read. */
    public static void backToReader() {
        // When there is no top fragment, the call does nothing.
        BaseFragment top = ToastUtil.getTopFragment();
        if (top != null) {
            top.finish();
        }
    }

    // ===================== books =====================

    public static void openBookDetail(int bookId) {
        AppRouter.openBookDetail(bookId);
    }

    /** A book id given as text (list rows); text that is not a number opens nothing. */
    public static void openBookDetail(String bookId) {
        // A value that cannot be read as a number gives the fallback 0.
        int id = util.NumberUtil.parseInt(bookId, 0);
        // Only a value above 0 opens a page. This means the fallback 0 never does.
        if (id > 0) {
            AppRouter.openBookDetail(id);
        }
    }

    public static void openBookDetail(int bookId, String coverUrl) {
        AppRouter.openBookDetail(bookId);
    }

    public static void openBookDetail(int bookId, int tab, boolean fromReader, boolean animate) {
        AppRouter.openBookDetail(bookId);
    }

    public static void openBookFrom(int bookId, String coverUrl) {
        AppRouter.openBookDetail(bookId);
    }

    public static void openBook(int bookId, int chapterId) {
        AppRouter.startReadingChapter(bookId, chapterId);
    }

    // ===================== cards =====================

    public static void openCardSquare() {
        // The page gets an empty bundle rather than null.
        open(CardSquareFragment.class, new Bundle());
    }

    public static void openMineCards(boolean fromPick) {
        // The tab is stored with putInt and the flag with putBoolean under "select".
        Bundle bundle = args(KEY_TAB, 1);
        put(bundle, KEY_SELECT, fromPick);
        open(CardSquareFragment.class, bundle);
    }

    public static void openCardDetail(Object cardId) {
        // String.valueOf makes the id a string whatever its type: a Long 42 becomes "42", and null
        // becomes the text "null" instead of leaving the key out.
        open(CardDetailFragment.class, args(KEY_CARD_ID, String.valueOf(cardId)));
    }

    public static void openSource(String originUrl, Object cardId) {
        // The id goes under the image page's own CARD_ID_KEY, not KEY_CARD_ID. A null url leaves
        // KEY_URL out.
        Bundle bundle = args(OriginImageFragment.CARD_ID_KEY, String.valueOf(cardId));
        put(bundle, KEY_URL, originUrl);
        open(OriginImageFragment.class, bundle);
    }

    public static void openCardBook(Object id) {
        open(CardBookFragment.class, args(KEY_ACTOR_ID, String.valueOf(id)));
    }

    public static void openCardBook(Object actorId, String title) {
        Bundle bundle = args(KEY_ACTOR_ID, String.valueOf(actorId));
        // A null title is skipped, which gives the same bundle as openCardBook(id).
        put(bundle, KEY_TITLE, title);
        open(CardBookFragment.class, bundle);
    }

    /** Draw cards of a series. */
    public static void openSeries(Object seriesId) {
        // The series id goes under the pick page's SERIES_ID_KEY, as a string.
        open(CardPickFragment.class, args(CardPickFragment.SERIES_ID_KEY, String.valueOf(seriesId)));
    }

    public static void openSeries(int bookId, Object seriesId) {
        Bundle bundle = args(CardPickFragment.SERIES_ID_KEY, String.valueOf(seriesId));
        // The book id is stored with putInt, while the series id beside it is a string.
        put(bundle, KEY_BOOK_ID, bookId);
        open(CardPickFragment.class, bundle);
    }

    public static void openSeriesPage() {
        open(CardSeriesFragment.class, new Bundle());
    }

    public static void openTaskPage(boolean fromPick) {
        open(CardTaskFragment.class, args(KEY_SELECT, fromPick));
    }

    public static void openMineOrder() {
        open(CardExchangeRecordFragment.class, new Bundle());
    }

    /** Buy diamonds for drawing cards; diamondBalance is what the user has. */
    public static void openCardOrder(int diamondBalance) {
        // The balance is stored as an int under the literal key "cardMoney".
        open(CardOrderFragment.class, args("cardMoney", diamondBalance));
    }

    public static void openSmelt(String cardId) {
        // The id is put as given, so a null id leaves KEY_CARD_ID out. openCardDetail instead
        // stores the text "null".
        open(CardSmeltFragment.class, args(KEY_CARD_ID, cardId));
    }

    public static void openAwardRedeem(Object awardId) {
        open(CardExchangeFragment.class, args(KEY_AWARD_ID, String.valueOf(awardId)));
    }

    public static void openAwardRedeemWithType(Object awardId, Object type) {
        Bundle bundle = args(KEY_AWARD_ID, String.valueOf(awardId));
        // The type is stored by its runtime type. An Integer 2 arrives as an int and a String "2"
        // as a string, and the page must read the matching one.
        put(bundle, KEY_TYPE, type);
        open(CardExchangeFragment.class, bundle);
    }

    /** After exchanging cards for a gift: the gift and the delivery address to confirm. */
    public static void openExchangeForm(Object prizeId, Object prizeName, Object prizeImage, Object cost,
                                        Object name, Object phone, Object province, Object city, Object district,
                                        Object street, Object detailAddress, Object postcode) {
        // Each value's own type decides how it is stored, and null values add no key.
        Bundle bundle = new Bundle();
        put(bundle, "prizeId", prizeId);
        put(bundle, "prizeName", prizeName);
        put(bundle, "prizeImage", prizeImage);
        put(bundle, "cost", cost);
        putAddress(bundle, name, phone, province, city, district, street, detailAddress, postcode);
        open(CardExchangeSuccessFragment.class, bundle);
    }

    /** After exchanging a card box: the order and the delivery address to confirm. */
    public static void openExchangeOrder(Object bookId, Object bookName, Object cardNames, Object cardIds, Object fee,
                                         Object boxInfo, Object name, Object phone, Object province, Object city,
                                         Object district, Object street, Object detailAddress, Object postcode) {
        Bundle bundle = new Bundle();
        // A book id passed as an Integer is stored with putInt, and one passed as a String with
        // putString.
        put(bundle, KEY_BOOK_ID, bookId);
        put(bundle, KEY_BOOK_NAME, bookName);
        put(bundle, "cardNames", cardNames);
        put(bundle, "cardIds", cardIds);
        put(bundle, "fee", fee);
        put(bundle, "boxInfo", boxInfo);
        putAddress(bundle, name, phone, province, city, district, street, detailAddress, postcode);
        open(CardBoxExchangeSuccessFragment.class, bundle);
    }

    public static void putAddress(Bundle bundle, Object name, Object phone, Object province, Object city, Object district,
                                  Object street, Object detailAddress, Object postcode) {
        // These upper-case keys are shared by both exchange success pages and the address edit
        // page. Any null part is left out.
        put(bundle, "NAME", name);
        put(bundle, "PHONE", phone);
        put(bundle, "PRO", province);
        put(bundle, "CITY", city);
        put(bundle, "DIS", district);
        put(bundle, "STREET", street);
        put(bundle, "DETAIL_ADDRESS", detailAddress);
        put(bundle, "POSTCODE", postcode);
    }

    // ===================== addresses =====================

    public static void openAddressAdd() {
        // With no INFO_ID key in the bundle, the edit page opens without an address id.
        open(AddressEditFragment.class, new Bundle());
    }

    public static void openAddressList(boolean select, Object infoId) {
        // The flag is stored with putBoolean. The id is stored by its runtime type, or left out
        // when null.
        Bundle bundle = args(KEY_SELECT, select);
        put(bundle, KEY_INFO_ID, infoId);
        open(AddressListFragment.class, bundle);
    }

    public static void openAddressSelect(boolean select, Object infoId) {
        // Always opens the list with true under "select".
        openAddressList(true, infoId);
    }

    public static void startAddressEdit(Object id, Object name, Object phone, Object province, Object city,
                                        Object district, Object detailAddress, boolean isDefault) {
        Bundle bundle = new Bundle();
        put(bundle, KEY_INFO_ID, id);
        // Street and postcode are passed as null, so the STREET and POSTCODE keys are absent from
        // this bundle.
        putAddress(bundle, name, phone, province, city, district, null, detailAddress, null);
        // This is stored directly, so IS_DEFAULT is present even when false.
        bundle.putBoolean("IS_DEFAULT", isDefault);
        open(AddressEditFragment.class, bundle);
    }

    // ===================== roles =====================

    public static void openActorDetail(Object actorId) {
        // The role id is stored as a string under "actorId".
        open(RoleDetailFragment.class, args(KEY_ACTOR_ID, String.valueOf(actorId)));
    }

    /** A role's page opened on one of its parts (tab). */
    public static void open(Object roleId, int tab) {
        // This overloads open(Class, Bundle). A call whose second argument is an int binds here,
        // so a Class passed first would be stored as its toString text under "actorId".
        Bundle bundle = args(KEY_ACTOR_ID, String.valueOf(roleId));
        put(bundle, KEY_TAB, tab);
        open(RoleDetailFragment.class, bundle);
    }

    /** The role menu of the role page shown: its fans. */
    public static void openRoleMenu(Object presenter) {
        // No arguments are put, so the fans page gets an empty bundle.
        open(RoleFansFragment.class, new Bundle());
    }

    public static void openActorList(Object from, int bookId, boolean all) {
        // The id is stored with putInt under "bookId", which is what RoleListItem reads with
        // getInt.
        open(AllRoleFragment.class, args(KEY_BOOK_ID, bookId));
    }

    public static void openRoleList(int bookId, Object roleId, int listType) {
        // The book id goes under the role list page's own BOOK_ID_KEY. The list type is stored as
        // an int under "type".
        Bundle bundle = args(RoleListFragment.BOOK_ID_KEY, bookId);
        put(bundle, KEY_ROLE_ID, roleId);
        put(bundle, KEY_TYPE, listType);
        open(RoleListFragment.class, bundle);
    }

    public static void openIllustration(Object actorId, Object insertId) {
        Bundle bundle = new Bundle();
        // These upper-case keys differ from KEY_ACTOR_ID ("actorId").
        put(bundle, "ACTOR_ID", actorId);
        put(bundle, "TARGET_INSERT_ID", insertId);
        open(ReadMultiPicFragment.class, bundle);
    }

    // ===================== tipping and monthly tickets =====================

    public static void openReward(int bookId) {
        // The book id is stored as an int.
        open(RewardFragment.class, args(KEY_BOOK_ID, bookId));
    }

    public static void openRewardExplain() {
        // Shows a tip dialog here instead of opening a page.
        ReaderRewardHelper.showTipDialogDefault("brinotro_reward");
    }

    public static void openRewardFansList(Object bookId) {
        // Here the book id is stored as a string, under the fans list page's BOOK_ID_KEY.
        open(RewardFansListFragment.class, args(RewardFansListFragment.BOOK_ID_KEY, String.valueOf(bookId)));
    }

    public static void openFansRank(Object bookId, String title, String cover, String author) {
        // This opens the same page as openRewardFansList, adding a title, cover and author. Any
        // null value among them is left out.
        Bundle bundle = args(RewardFansListFragment.BOOK_ID_KEY, String.valueOf(bookId));
        put(bundle, KEY_TITLE, title);
        put(bundle, "cover", cover);
        put(bundle, "author", author);
        open(RewardFansListFragment.class, bundle);
    }

    public static void openMonthTicket(int bookId, int tab, boolean fromReader, boolean animate) {
        // Both the book id and the tab are stored with putInt.
        Bundle bundle = args(KEY_BOOK_ID, bookId);
        put(bundle, KEY_TAB, tab);
        open(MonthTicketFragment.class, bundle);
    }

    public static void openTicketRecord(int type) {
        // The record type is stored as an int under "type".
        open(MonthTicketRecordFragment.class, args(KEY_TYPE, type));
    }
}
