/*
 * Loads the VIP page's content: a product header built from VIP products and fee tiers, then the
 * boards of the selected frequency, then, when one of those boards is a long-tail list, a paged
 * list of books. loadProducts fills boardItems. changeFrequency resets all paging state, shows
 * boardItems again on every call after the first, and starts loadFrequencyBoards. That method
 * turns each board into a feed item by its boardType and, on finding a long-tail board, stores
 * driverId and boardLength and chains loadDriverBoards. All callbacks return early once the view
 * is detached, so results arriving after the fragment is gone are dropped.
 */
package fee.presenter;

import android.os.Bundle;
import android.text.TextUtils;

import app.api.ApiEndpoints;
import app.bookinfo.BookJsonParser;
import app.bookstore.util.FrequencyLoader;
import app.bookstore.util.WelfareManager;
import app.feed.BookCardItem;
import app.feed.BookEntryItem;
import app.feed.CardGroupItem;
import app.feed.EmptyStateItem;
import app.feed.FooterItem;
import app.feed.GiftBoard;
import app.feed.LinkGroupItem;
import app.feed.ListGroupItem;
import app.feed.PairListItem;
import app.feed.SectionGroupItem;
import app.feed.SectionItem;
import app.feed.SimpleTextItem;
import app.feed.TopicCardItem;
import app.feed.TopicGroupItem;
import app.feed.TopicListItem;
import app.feed.ViewTypes;
import app.fee2.FeeInfo2;
import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;
import app.recycler.ListItem;
import app.ugc.UgcBeanParser;
import app.ui.CardBackgroundHelper;
import app.ui.ServerTimeUtil;
import app.view.item.BookGroupItem;
import app.view.item.VipProduct;
import account.VipUtil;
import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.fee.ui.fragment.VIPMultiFragment;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.utils.NetUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.model.ChannelInfo;
import app.model.BookInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class VipMultiPresenter extends RechargePresenter<VIPMultiFragment> {

    public int loadState =-1;
    /**
     * Page number sent with the frequency detail request. It starts at 1, rises on each successful
     * response, stays the same on errors, and is set back to 1 by changeFrequency.
     */
    public int frequencyPage = 1;
    /**
     * Selected frequency. When empty, loadFrequencyBoards clears the list and sends no request; it
     * is also passed to WelfareManager.setSource when a user-Gift board is parsed.
     */
    public String frequencyId;
    /**
     * Header row for the long-tail book list, built from a long-tail-list board. Its text is the
     * board's showName only when isShow is 1, otherwise null; it is put at index 0 of the first
     * page of driver books.
     */
    public FooterItem longTailInfo;
    /**
     * Page counter for the long-tail book request, reset to 1 by changeFrequency and raised once
     * per successful response.
     */
    public int boardPage = 1;
    /**
     * Items built by loadProducts, which holds at most one BookGroupItem; changeFrequency sends
     * this list to the recycler again when the frequency changes.
     */
    public ArrayList<ListItem> boardItems;
    /**
     * Taken from a long-tail-list board's "driveId". Together with boardLength it must be
     * non-empty or loadDriverBoards does nothing.
     */
    public String driverId = "";
    /**
     * Taken as a string from the long-tail-list board's "showNum" and sent unchanged as the
     * boardLength request parameter.
     */
    public String boardLength = "";
    /**
     * Becomes true on the first changeFrequency call, so only later calls replay boardItems into
     * the list.
     */
    public boolean hasLoaded = false;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getView().getArguments();
    }

    //加载长尾榜单的书籍
    public void loadDriverBoards(){
        // Without both values from a long-tail board there is nothing to request, so the call
        // returns quietly without touching the list.
        if (TextUtils.isEmpty(driverId) || TextUtils.isEmpty(boardLength)){
            return;
        }
        // Requests one page of ten books for the stored driver and board length; the page
        // parameter is the current boardPage value.
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.boardListUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) return;
                // A failed page is reported to the list as null items with the flag true, the same
                // form used when a frequency has nothing to show.
                getView().recyclerView.setItems(null, true);
            }

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                super.onResult(object, fromCache);
                if (!isViewAttached()) return;
                // Incremented before the items are built, so the first response sees boardPage
                // equal to 2; the check below relies on this.
                boardPage++;
                JSONArray items = object.optJSONArray("books");
                ArrayList<ListItem> temp = new ArrayList<>();
                if (items != null && items.length() > 0) {
                    for (int j = 0; j < items.length(); j++) {
                        // Every book becomes its own list row, tagged with viewType25 before it is
                        // added.
                        BookInfo bookInfo = BookJsonParser.parseBook(
                                items.optJSONObject(j), false);
                        bookInfo.viewType = ViewTypes.viewType25;
                        temp.add(bookInfo);
                    }

                }
                JSONObject page = object.optJSONObject("page");
                // The flag is true when no book was parsed, when the response has no page object,
                // or when currentPage >= totalPage; for example currentPage 3 with totalPage 3
                // gives true, while currentPage 1 with totalPage 3 and some books gives false.
                boolean canLoadMore = temp.size() == 0 || page == null || page.optInt("currentPage") >= page
                        .optInt("totalPage");
                // Only the first page gets the long-tail header at the top; later pages carry just
                // books.
                if (boardPage == 2){
                    temp.add(0,longTailInfo);
                }
                // When the flag is true, an EmptyStateItem is added after the books as the last
                // row.
                if (canLoadMore){
                    temp.add(new EmptyStateItem());
                }
                getView().recyclerView.setItems(temp, canLoadMore);

            }
        }, Param.ofType1("driverId", driverId), Param.ofType1("boardLength", boardLength),
                Param.ofType1("page", String.valueOf(boardPage)), Param.ofType1("size", "10"));
    }

    public void loadFrequencyBoards() {
        // An unverified VIP state or a missing frequency leaves the list cleared and makes no
        // request.
        if (!VipUtil.isVerified() || TextUtils.isEmpty(frequencyId)) {
            getView().recyclerView.setItems(null, true);
            return;
        }
        // With no usable network, the error state is shown at once and no request is sent.
        if (NetUtil.isInvalid()) {
            getView().recyclerView.showError();
            return;
        }

        // Network-only request for the frequency's boards, page frequencyPage, ten boards per
        // page.
        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.frequencyDetailUrl, new TaggedLogCallback<JSONObject>("") {

            @Override
            public void onError(NetException e) {
                super.onError(e);
                if (!isViewAttached()) return;
                // Errors do not advance frequencyPage, so a value of 1 here means the first page
                // failed and the full error view is shown; failures on later pages only send null
                // items.
                getView().recyclerView.setItems(null, false);
                if (frequencyPage == 1) {
                    getView().recyclerView.getCompositeView().showError();
                }
            }

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                if (!isViewAttached()) return;
                // Incremented first, so a value of 2 below marks the response to the first page.
                frequencyPage++;
                ArrayList<ListItem> feedItems = new ArrayList<>();
                JSONArray items = object.optJSONArray("object");
                // With no "object" array, the first page shows the error view, while a later page
                // only hides the empty view.
                if (items == null) {
                    getView().recyclerView.setItems(null, true);
                    if (frequencyPage == 2) {
                        getView().recyclerView.getCompositeView().showError();
                    } else {
                        getView().recyclerView.getCompositeView().hideEmpty();
                    }
                    return;
                }

                getView().recyclerView.getCompositeView().hideEmpty();

                // Both default to empty strings when "frequencyBean" is absent; every item built
                // below receives them through setBoardInfo.
                String curFrequencyId = "";
                String curFrequencyShowName = "";
                JSONObject frequencyInfo = object.optJSONObject("frequencyBean");
                if (frequencyInfo != null) {
                    curFrequencyId = frequencyInfo.optString("frequencyId");
                    curFrequencyShowName = frequencyInfo.optString("frequencyShowName");
                }

                // Stays null unless a long-tail-list board appears in this page; it then decides
                // whether loadDriverBoards is chained after the list is filled.
                ChannelInfo firstChannel = null;
                // boardType: 2 书籍  3、4 广告banner集合  6 长图广告
                //  bk-Rank 排行榜列表
                //  bk-Vert 竖向封面
                //  bk-Tag 标签
                //  bk-NPic-Tag 无图标签
                //  video-HList 视频封面
                //  topic-List 谈资列表,
                //  post-list 话题列表,
                //  bk-Hori 横向封面列表,
                //  post-img 话题图片列表,
                //  author-list 作者列表,
                //  bk-Rcmd 随心看,
                //  user-Gift 签到或做任务,
                //  wrd-Rcmd、bkworld-rcmd 世界推荐
                //  long-tail-list 长尾榜单
                for (int j = 0; j < items.length(); j++) {
                    final JSONObject boardInfo = items.optJSONObject(j);
                    // Array entries that are not objects are skipped.
                    if (boardInfo == null) continue;

                    String boardId = boardInfo.optString("boardId");
                    String boardType = boardInfo.optString("boardType");
                    boolean isShowVipSign = boardInfo.optBoolean("isShowVipSign");
                    // Shared count for most board types: showNum, defaulting to 8 and capped at 8.
                    // For example showNum 12 gives 8 and showNum 3 gives 3; some types below use
                    // their own caps instead.
                    int len = Math.min(boardInfo.optInt("showNum", 8), 8);
                    // Type "2" uses its own limit: showNum defaulting to 8 but capped at 10 rather
                    // than len.
                    if (boardType.equals("2")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ChannelInfo action = BookJsonParser.parseAdItems(jsonArray,
                                    Math.min(boardInfo.optInt("showNum", 8), 10));
                            action.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            feedItems.add(action);
                        }
                    } else if (boardType.equals("3") || boardType.equals("4")){
                        JSONArray adJsonArray = boardInfo.optJSONArray("item");
                        if (adJsonArray != null && adJsonArray.length() > 0) {
                            // Banner sets are limited to at most five entries, with five as the
                            // default.
                            PairListItem pairListItem = BookJsonParser.parseAdBanners(adJsonArray,
                                    Math.min(boardInfo.optInt("showNum", 5), 5));
                            pairListItem.headOrTail = CardBackgroundHelper.MIDDLE;
                            pairListItem.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            feedItems.add(pairListItem);
                        }
                    } else if (boardType.equals("6")) {
                        JSONArray adJsonArray = boardInfo.optJSONArray("item");
                        if (adJsonArray != null && adJsonArray.length() > 0){
                            // Only the first element of the array is used; its picture URL and
                            // jump URL make a single long banner.
                            String imgUrl = adJsonArray.optJSONObject(0).optString("adItemPicUrl");
                            String jumpUrl = adJsonArray.optJSONObject(0).optString("jumpUrl");
                            SimpleTextItem bannerItem = new SimpleTextItem(imgUrl,jumpUrl);
                            bannerItem.headOrTail = CardBackgroundHelper.MIDDLE;
                            bannerItem.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            feedItems.add(bannerItem);
                        }
                    }
                    else if (boardType.equals("user-Gift")) {
                        JSONObject jsonObject = boardInfo.optJSONObject("item");
                        // A user-Gift board without an "item" object is skipped completely and
                        // none of the welfare data below is saved.
                        if (jsonObject == null) continue;
                        JSONObject userSignConfig = jsonObject.optJSONObject("userSignConfig");
                        ArrayList<GiftBoard.GiftItem> giftItems = new ArrayList<>();
                        if (userSignConfig != null){
                            try {
                                // Each key of userSignConfig whose value is an object becomes one
                                // GiftItem, with type defaulting to 1. An exception ends the loop
                                // but keeps the items already collected.
                                for (Iterator<String> it = userSignConfig.keys(); it.hasNext(); ) {
                                    String key = it.next();
                                    JSONObject giftInfo = userSignConfig.optJSONObject(key);
                                    if (giftInfo == null) continue;
                                    String content = giftInfo.optString("content");
                                    String amount = giftInfo.optString("amount");
                                    int vipDays = giftInfo.optInt("vipDays");
                                    int productId = giftInfo.optInt("productId");
                                    int bookNum = giftInfo.optInt("bookNum");
                                    int type = giftInfo.optInt("type",1);
                                    boolean refreshBooks = giftInfo.optBoolean("refreshBooks",false);
                                    giftItems.add(new GiftBoard.GiftItem(content, amount, vipDays, productId,bookNum,type,refreshBooks));
                                }
                            } catch (Exception e) {
                                // 出错时停止解析签到配置
                            }
                        }
                        JSONObject userTaskConfig = jsonObject.optJSONObject("userTaskConfig");
                        ArrayList<GiftBoard.TaskItem> taskItems = new ArrayList<>();
                        if (userTaskConfig != null){
                            try {
                                // Each key of userTaskConfig becomes a TaskItem, and the key is
                                // passed along with it; type defaults to 0. As with gifts, an
                                // exception stops parsing but keeps what was built.
                                for (Iterator<String> it = userTaskConfig.keys(); it.hasNext(); ) {
                                    String key = it.next();
                                    JSONObject taskInfo = userTaskConfig.optJSONObject(key);
                                    if (taskInfo == null) continue;
                                    String taskName = taskInfo.optString("taskName");
                                    String subName = taskInfo.optString("subName");
                                    String amount = taskInfo.optString("amount");
                                    String jumpUrl = taskInfo.optString("jumpUrl");
                                    String boyChannel = taskInfo.optString("boyChannelKey");
                                    String girlChannel = taskInfo.optString("girlChannelKey");
                                    String productId = taskInfo.optString("productId");
                                    int type =  taskInfo.optInt("type", 0);
                                    taskItems.add(new GiftBoard.TaskItem(taskName, subName, amount, jumpUrl,boyChannel,girlChannel,productId,key,type));
                                }
                            } catch (Exception e) {
                                // 出错时停止解析任务配置
                            }
                        }
                        // The board's timestamp, 0 when absent, is sent to ServerTimeUtil before
                        // it is stored in the GiftBoard.
                        long timestamp = jsonObject.optLong("timestamp");
                        ServerTimeUtil.setServerTime(timestamp);
                        String description = boardInfo.optString("description");
                        GiftBoard item = new GiftBoard(timestamp,description,giftItems,taskItems);
                        BookJsonParser.applyHeaderInfo(item, boardInfo);
                        item.headOrTail = CardBackgroundHelper.MIDDLE;
                        item.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                        feedItems.add(item);
                        // The raw configs are saved as JSON text, or as an empty string when
                        // absent. The source is the presenter's frequencyId field, not the
                        // curFrequencyId read from the response.
                        WelfareManager.saveTaskInfo(userTaskConfig!=null ? userTaskConfig.toString() : "");
                        WelfareManager.saveSignInfo(userSignConfig!=null ? userSignConfig.toString() : "");
                        WelfareManager.setSource(frequencyId);
                    } else if (boardType.equals("bk-Rcmd")) {
                        // Autoplay is on only when the value is exactly 1; interval is read as
                        // seconds and converted below.
                        boolean autoplay = boardInfo.optInt("autoplay") == 1;
                        int interval = boardInfo.optInt("interval");
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            //过滤只有一个的情况
                            if (jsonArray.length() == 1) {
                                JSONObject jsonObject0 = jsonArray.optJSONObject(0);
                                String recommendation = jsonObject0.optString("editorRecommendation");
                                if (!TextUtils.isEmpty(recommendation)) {
                                    BookInfo book = BookJsonParser.parseBook(jsonObject0, isShowVipSign);
                                    BookEntryItem sectionItem = new BookEntryItem(recommendation, book);
                                    BookJsonParser.applyHeaderInfo(sectionItem, boardInfo);
                                    sectionItem.headOrTail = CardBackgroundHelper.MIDDLE;
                                    sectionItem.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                                    if (!sectionItem.book.isEmpty()) {
                                        feedItems.add(sectionItem);
                                    }
                                }
                            }else {
                                boardInfo.optString("showName");

                                List<BookEntryItem> items1 = new ArrayList<>();
                                // Collects entries that have a recommendation and a non-empty
                                // book, stopping at five.
                                for (int k = 0; k < jsonArray.length(); k++) {
                                    JSONObject jsonObject = jsonArray.optJSONObject(k);
                                    String recommendation = jsonObject.optString("editorRecommendation");
                                    if (!recommendation.isEmpty()) {
                                        BookInfo book = BookJsonParser.parseBook(jsonObject, isShowVipSign);
                                        BookEntryItem sectionItem = new BookEntryItem(recommendation, book);
                                        if (!sectionItem.book.isEmpty()) {
                                            items1.add(sectionItem);
                                        }

                                        if (items1.size() >= 5) {
                                            break;
                                        }
                                    }
                                }

                                // Two to five entries make a rotating SectionItem with interval *
                                // 1000 milliseconds, e.g. interval 3 gives 3000. A single survivor
                                // is shown as a lone BookEntryItem, and zero survivors add
                                // nothing.
                                if (items1.size() >= 2) {
                                    SectionItem item = new SectionItem(autoplay, interval * 1000, items1);
                                    BookJsonParser.applyHeaderInfo(item, boardInfo);
                                    item.headOrTail = CardBackgroundHelper.MIDDLE;
                                    item.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                                    feedItems.add(item);
                                }else if (items1.size() == 1){
                                    BookEntryItem item = items1.get(0);
                                    BookJsonParser.applyHeaderInfo(item,boardInfo);
                                    item.headOrTail = CardBackgroundHelper.MIDDLE;
                                    item.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                                    feedItems.add(item);
                                }

                            }

                        }
                    }
                    else if (boardType.equals("author-list")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Author groups are limited to len entries.
                            CardGroupItem group = BookJsonParser.parseAuthorGroups(jsonArray, len);
                            BookJsonParser.applyHeaderInfo(group, boardInfo);
                            group.headOrTail = CardBackgroundHelper.MIDDLE;
                            group.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            feedItems.add(group);
                        }
                    } else if (boardType.equals("bk-Tag") || boardType.equals("bk-NPic-Tag")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // boardType 为bk-NPic-Tag 标签为无图标签
                            SectionGroupItem tagGroup = BookJsonParser.parseLabelGroups(jsonArray, isShowVipSign, boardType.equals("bk-NPic-Tag"));
                            // Header fields are read from items.optJSONObject(j), the same object
                            // as boardInfo.
                            BookJsonParser.applyHeaderInfo(tagGroup, items.optJSONObject(j));
                            tagGroup.headOrTail = CardBackgroundHelper.MIDDLE;
                            tagGroup.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            // A tag board whose parsing produced no groups is not added.
                            if (tagGroup.groups.size() > 0) {
                                feedItems.add(tagGroup);
                            }
                        }
                    } else if (boardType.equals("bk-Vert")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Vertical covers use viewType6 and are shown if at least one topic
                            // was parsed.
                            TopicGroupItem item = BookJsonParser.parseBookList(jsonArray,
                                    isShowVipSign,
                                    ViewTypes.viewType6, len, false);
                            BookJsonParser.applyHeaderInfo(item, boardInfo);
                            item.headOrTail = CardBackgroundHelper.MIDDLE;
                            item.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            if (item.topics != null && item.topics.size() >= 1) {
                                feedItems.add(item);
                            }
                        }
                    } else if (boardType.equals("bk-Hori")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Horizontal covers use viewType2 and need at least four parsed
                            // topics; with fewer the board is dropped.
                            TopicGroupItem item = BookJsonParser.parseBookList(jsonArray,
                                    isShowVipSign,
                                    ViewTypes.viewType2, len, false);
                            BookJsonParser.applyHeaderInfo(item, boardInfo);
                            item.headOrTail = CardBackgroundHelper.MIDDLE;
                            item.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            if (item.topics != null && item.topics.size() >= 4) {
                                feedItems.add(item);
                            }
                        }
                    } else if (boardType.equals("video-HList")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Video covers use showNum with a default of 9 and no cap, unlike the
                            // shared len.
                            TopicGroupItem item = BookJsonParser.parseBookList(jsonArray,
                                    isShowVipSign,
                                    ViewTypes.viewType71,
                                    boardInfo.optInt("showNum", 9), true);
                            BookJsonParser.applyHeaderInfo(item, boardInfo);
                            // When the header's jump URL points at one of these three native list
                            // routes, the "more" entry is turned off.
                            if (!TextUtils.isEmpty(item.jumpUrl) && (item.jumpUrl.contains("readerapp://native/book/category/detail")
                                    || item.jumpUrl.contains("readerapp://native/book/label/list")
                                    || item.jumpUrl.contains("readerapp://native/book/board/list"))) {
                                item.more = false;
                            }
                            item.headOrTail = CardBackgroundHelper.MIDDLE;
                            item.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            feedItems.add(item);
                        }
                    } else if (boardType.equals("topic-List")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Talk lists are limited to len entries.
                            LinkGroupItem group = BookJsonParser.parseTalks(jsonArray, len);
                            BookJsonParser.applyHeaderInfo(group, boardInfo);
                            group.headOrTail = CardBackgroundHelper.MIDDLE;
                            group.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            feedItems.add(group);
                        }
                    } else if (boardType.equals("post-list")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            TopicListItem item = BookJsonParser.parseTopics(jsonArray, len);
                            BookJsonParser.applyHeaderInfo(item, boardInfo);
                            item.headOrTail = CardBackgroundHelper.MIDDLE;
                            // The board is kept only when topics were parsed; each topic's like
                            // state is filled in from UgcBeanParser.isTopicLiked by topicId.
                            if (item.topics != null && item.topics.size() > 0) {
                                for (int k = 0; k < item.topics.size(); k++) {
                                    item.topics.get(k).mIsLike = UgcBeanParser.isTopicLiked(item.topics.get(k).topicId);
                                }
                                item.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                                feedItems.add(item);
                            }
                        }
                    } else if (boardType.equals("bk-Rank")) {
                        ArrayList<ListGroupItem.GroupEntry> entries = new ArrayList<>();
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            entries = BookJsonParser.parseBookRanks(jsonArray);
                        }

                        ArrayList<ListGroupItem.GroupEntry> filterEntries = new ArrayList<>();
                        // Rank entries with fewer than eight books are dropped, and the whole
                        // board is left out when none remain.
                        for (ListGroupItem.GroupEntry groupEntry : entries) {
                            if (groupEntry.books.size() >= 8){
                                filterEntries.add(groupEntry);
                            }
                        }


                        if (filterEntries.size() > 0) {
                            // The "more" title and link are set only when isMore is 1; otherwise
                            // both stay null.
                            String moreTitle = boardInfo.optInt("isMore", 0) == 1 ? boardInfo.optString("moreName") : null;
                            String moreLink = boardInfo.optInt("isMore", 0) == 1 ? boardInfo.optString("jumpUrl") : null;
                            ListGroupItem group = new ListGroupItem(filterEntries, moreTitle, moreLink);
                            group.headOrTail = CardBackgroundHelper.MIDDLE;
                            group.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            feedItems.add(group);
                        }
                    } else if (boardType.equals("post-img")) {
                        JSONArray jsonArray = boardInfo.optJSONArray("item");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            ArrayList<TopicBean> topicBeans = new ArrayList<>();
                            // Uses at most len posts from the start of the array; posts that
                            // FrequencyLoader cannot parse (null results) are skipped.
                            int count = Math.min(jsonArray.length(), len);
                            for(int k = 0; k < count; k++){
                                JSONObject obj = jsonArray.optJSONObject(k);
                                TopicBean item = FrequencyLoader.parsePostItem(obj);
                                if (item != null) {
                                    topicBeans.add(item);
                                }
                            }
                            if (topicBeans.size() > 0) {
                                TopicCardItem item = new TopicCardItem(topicBeans);
                                BookJsonParser.applyHeaderInfo(item, boardInfo);
                                item.headOrTail = CardBackgroundHelper.MIDDLE;
                                item.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                                feedItems.add(item);
                            }
                        }
                    } else if (boardType.equals("wrd-Rcmd") || boardType.equals("bkworld-rcmd")) {
                        JSONObject jsonObject = boardInfo.optJSONObject("item");
                        // World recommendations need an "item" object containing "world";
                        // worldLook is optional and supplies the topic id, title and content, with
                        // HTML turned into plain text.
                        if (jsonObject == null) continue;
                        JSONObject world = jsonObject.optJSONObject("world");
                        JSONObject worldLook = jsonObject.optJSONObject("worldLook");
                        JSONObject book = jsonObject.optJSONObject("book");
                        String worldTitle = "";
                        String content = "";
                        String worldId = "";
                        String picUrl = "";
                        if (world != null) {
                            if (worldLook != null){
                                worldId = worldLook.optString("topicID");
                                worldTitle = worldLook.optString("title");
                                content = UgcBeanParser.htmlToPlainSpanned(worldLook.optString("content"));
                            }
                            BookInfo bookInfo = BookJsonParser.parseBook(book, false);
                            picUrl = world.optString("picUrl");
                            BookCardItem bookCardItem = new BookCardItem(bookInfo, worldId, worldTitle, content, picUrl);
                            bookCardItem.headOrTail = CardBackgroundHelper.MIDDLE;
                            BookJsonParser.applyHeaderInfo(bookCardItem, boardInfo);
                            bookCardItem.setBoardInfo(curFrequencyId, curFrequencyShowName, true, boardId, boardType);
                            // The card is added when either a book was parsed or a world topic id
                            // is present.
                            if (bookInfo != null || !TextUtils.isEmpty(worldId)) {
                                feedItems.add(bookCardItem);
                            }
                        }
                    } else if (boardType.equals("long-tail-list")){
                        // Adds no feed item itself. It stores the driver id and length used by
                        // loadDriverBoards; if one page has several such boards, the last one
                        // wins.
                        driverId = boardInfo.optString("driveId");
                        boardLength = boardInfo.optString("showNum");
                        boardInfo.optString("resType");

                        String showName = null;
                        int isShow = boardInfo.optInt("isShow");
                        if (isShow == 1) {
                            showName = boardInfo.optString("showName");
                        }

                        // Marks that a long-tail board was found. Its showName is taken no matter
                        // what isShow is, unlike the footer text below.
                        firstChannel = new ChannelInfo();
                        firstChannel.frequencyId = curFrequencyId;
                        firstChannel.frequencyName = curFrequencyShowName;
                        firstChannel.channelName = ResourceUtil.getString(R.string.main_channel);
                        firstChannel.showName = boardInfo.optString("showName");
                        firstChannel.boardId = boardId;
                        firstChannel.boardType = boardType;

                        longTailInfo = new FooterItem();
                        longTailInfo.text = showName;
                    }
                }

                JSONObject page = object.optJSONObject("page");
                // The flag is true when there is no page object or currentPage >= totalPage; for
                // example page 1 of 1 gives true.
                boolean canLoadMore = page == null || page.optInt("currentPage") >= page.optInt("totalPage");
                getView().recyclerView.setItems(feedItems, canLoadMore);
                //存在长尾榜单时继续加载其书籍
                if (firstChannel != null && !TextUtils.isEmpty(driverId) && !TextUtils.isEmpty(boardLength)){
                    loadDriverBoards();
                }
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("frequencyId", frequencyId), Param.ofType1("page", String.valueOf(frequencyPage)),
                Param.ofType1("size", "10"));
    }

    public void changeFrequency(String frequencyId) {
        // Every piece of paging and long-tail state is reset, so the next driver response is again
        // treated as the first page and gets the header.
        this.frequencyId = frequencyId;
        frequencyPage = 1;
        longTailInfo = null;
        boardPage = 1;
        driverId = "";
        boardLength = "";
        // On the first call only the flag is set. Later calls first put boardItems back in the
        // list with the flag false, so the product header shows before the new boards arrive.
        if (hasLoaded){
            getView().recyclerView.setItems(boardItems,false);
        }else {
            hasLoaded = true;
        }
        loadFrequencyBoards();
    }

    public void loadProducts(){
        // boardItems is replaced with an empty list right away, so a changeFrequency call made
        // before the response arrives shows no product header.
        boardItems = new ArrayList<>();
        SignedNetHelper.getInstance().getFromNet(ApiEndpoints.vipGearListUrl, new ResultCallbackAdapter<JSONObject>() {

            @Override
            public void onError(NetException e) {
                if (!isViewAttached()) return;
                // A failed product request switches the view to its page-state display.
                getView().showPageState();
            }

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                if (!isViewAttached()) return;
                JSONArray products = object.optJSONArray("products");
                JSONArray items = object.optJSONArray("items");
                // Products and fee tiers must both be present and non-empty; if either is missing,
                // the empty list view is shown instead.
                if (products != null && products.length() > 0 && items != null && items.length() > 0){
                    ArrayList<VipProduct> vipProducts = new ArrayList<>();
                    for (int j = 0; j < products.length(); j++){
                        JSONObject product = products.optJSONObject(j);
                        // Each product object maps field by field into a VipProduct; missing
                        // string fields come back as empty strings from optString.
                        VipProduct vipProduct = new VipProduct(product.optString("id"),product.optString("frequencyId"),
                                product.optString("productDisplayName"),product.optString("text1"),
                                product.optString("vipIconUrl"),product.optString("cornerMarkUrl"),
                                product.optString("backgroundUrl"),product.optString("displayImageUrl"),
                                product.optString("agreementOneUrl"),product.optString("agreementTwoUrl"),
                                product.optString("vipLevel"), product.optInt("vipType"),
                                product.optString("resourceType"), product.optString("sortWeight"),
                                product.optString("showDialog"),product.optString("dialogContent"),
                                product.optString("colorValue"));
                        vipProducts.add(vipProduct);
                    }
                    ArrayList<FeeInfo2> feeInfos = new ArrayList<>();
                    // Each fee tier becomes a FeeInfo2; days, firstRenewDays and renewSupport
                    // default to 0 when absent.
                    for (int i = 0; i < items.length(); i++){
                        JSONObject item = items.optJSONObject(i);
                            FeeInfo2 feeInfo = new FeeInfo2(item.optString("vipLevel"), item.optString("showName"),
                                    item.optDouble("amount"), item.optDouble("showAmount"),
                                    item.optString("gearDesc"), item.optInt("type"),
                                    item.optLong("stopTime"), item.optInt("days",0),
                                    item.optInt("firstRenewDays",0), item.optString("giftValue"),
                                    item.optString("giftType"), item.optString("productId"),
                                    item.optString("vipProductId"), item.optString("id"),
                                    item.optInt("renewSupport",0),item.optString("firstRenewName"));
                            feeInfos.add(feeInfo);
                    }
                    // Products and tiers are combined into one BookGroupItem, the only entry in
                    // boardItems, and the view is asked to refresh.
                    BookGroupItem item = new BookGroupItem(vipProducts,feeInfos);
                    boardItems.add(item);
                    getView().refreshItems();
                }
                else {
                    getView().showEmptyList();
                }

            }
        }, Param.ofType1("modelType","1"));
    }

}
