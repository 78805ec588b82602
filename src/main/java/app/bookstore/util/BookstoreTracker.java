/*
 * Sends bookstore analytics events, each method building one event by passing AnalyticsHelper
 * alternating key and value arguments after the event name. Most events carry an explicit
 * umengEventId pair. trackChannelShow is the only method with state: the static set
 * channelShownKeys lets a channel's show event go out once per channelId and channelName
 * combination for as long as the set holds that key. trackGiftResult is the one event sent through
 * trackAndFlush.
 */
package app.bookstore.util;

import android.text.TextUtils;

import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.HashSet;
import java.util.Set;

import account.VipUtil;

import analytics.AnalyticsHelper;
import app.book.presenter.BookDetailPresenter;
import app.model.ChannelInfo;
import app.ui.Quad;

/**
 * description ：书城埋点统计
 */
public class BookstoreTracker {

    /**
     * Keys already reported by trackChannelShow. It stays null until the first call creates it,
     * and nothing in this class removes entries.
     */
    public static Set<String> channelShownKeys;

    public static void trackBookDetailClick(BookDetailPresenter presenter, String elementContent, String topicId, String talkId) {
        // && binds tighter than ||, so each side null-checks its own object. isVipBook is true
        // when either the book or the bookInfo object carries the VIP flag, and false when both
        // are null.
        AnalyticsHelper.track("bookstore_bookdetailClick", "bookId", String.valueOf(presenter.bookId), "category1", presenter.classLevelOne, "category2", presenter.classLevelTwo, "category3", presenter.classLevelThree, "isVipBook", presenter.book != null && presenter.book.vipLevelBook || presenter.bookInfo != null && presenter.bookInfo.vipLevelBook, "elementContent", elementContent, "topicId", topicId, "talkId", talkId, "umengEventId", "bookstore_bookdetailClick");
    }

    public static void trackBookDetailClickWithCategory(String elementContent, int bookId, String topicId, String talkId, Quad<String, String, String, Boolean> category) {
        // Without a category tuple, nothing is sent, rather than an event with empty categories.
        // The four tuple slots fill category1 to category3 and isVipBook in that order.
        if (category == null) {
            return;
        }
        AnalyticsHelper.track("bookstore_bookdetailClick", "bookId", String.valueOf(bookId), "category1", category.first, "category2", category.second, "category3", category.third, "isVipBook", category.fourth, "elementContent", elementContent, "topicId", topicId, "talkId", talkId, "umengEventId", "bookstore_bookdetailClick");
    }

    public static void trackChannelShow(String channelId, String channelName, String channelType) {
        String preference;
        // The key is the id and name joined with no separator. A repeat call with the same pair
        // returns before anything is tracked.
        String key = channelId + channelName;
        if (channelShownKeys != null && channelShownKeys.contains(key)) {
            return;
        }
        if (channelShownKeys == null) {
            channelShownKeys = new HashSet<>();
        }
        channelShownKeys.add(key);

        // TextUtils.equals tolerates null. Pay type "1" reports the boy preference string, and any
        // other value, including null, reports the girl one.
        if (TextUtils.equals(VipUtil.getPayType(), "1")) {
            preference = ResourceUtil.getString(R.string.boy);
        } else {
            preference = ResourceUtil.getString(R.string.girl);
        }
        AnalyticsHelper.track("bookstore_channelShow", "channelId", channelId, "channelName", channelName, "channelType", channelType, "preference", preference, "umengEventId", "channel-show");
    }

    public static void trackSubchannelShow(String channelId, String channelName, String channelType, String umengEventId) {
        AnalyticsHelper.track("bookstore_subchannelShow", "channelId", channelId, "channelName", channelName, "umengEventId", "bookstore_subchannelShow");
    }

    public static void trackBooklistClick(String pageType, String elementId, String elementName, String bookId, int bookPosition) {
        AnalyticsHelper.track("bookstore_booklistClick", "pageType", pageType, "elementId", elementId, "elementName", elementName, "bookId", bookId, "bookPosition", bookPosition);
    }

    public static void trackGiftResult(String channelId, String channelName, String moduleId, String giftType, String giftName, String giftId, String giftBooks, boolean isSuccess, String failReason) {
        // Sent through trackAndFlush instead of track.
        AnalyticsHelper.trackAndFlush("gift_result", "channelId", channelId, "channelName", channelName, "moduleId", moduleId, "giftType", giftType, "giftName", giftName, "giftID", giftId, "giftBooks", giftBooks, "isSuccess", isSuccess, "failReason", failReason);
    }

    public static void trackModuleClick(ChannelInfo callback, String moduleName, String elementType, String elementId, String elementName, String linkUrl) {
        // callback must be non-null. The channel and module fields come from it, while the element
        // fields come from the arguments.
        AnalyticsHelper.track("bookstore_moduleClick", "channelId", callback.channelId, "channelName", callback.channelName, "channelType", callback.channelType, "moduleId", callback.moduleId, "moduleType", callback.moduleType, "moduleName", moduleName, "elementType", elementType, "elementId", elementId, "elementName", elementName, "linkUrl", linkUrl, "umengEventId", "bookstore-module-click");
    }

    public static void trackRecommendBookClick(String moduleName, String bookId, String curBookId) {
        AnalyticsHelper.track("bookstore_recommendBookClick", "moduleName", moduleName, "bookId", bookId, "curBookId", curBookId);
    }

    public static void trackBooklistShow(String pageType, String elementId, String elementName) {
        AnalyticsHelper.track("bookstore_booklistShow", "pageType", pageType, "elementId", elementId, "elementName", elementName);
    }
}
