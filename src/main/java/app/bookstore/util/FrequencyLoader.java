/*
 * Builds the bookstore channel page from server data and delivers every result asynchronously
 * through the LoaderCallback passed in. The class keeps no state of its own. loadModules requests
 * one page of a channel's boards and turns each board object into a feed list item chosen by its
 * boardType. It returns the items, the carousel ads, the paging state and the settings of the last
 * long-tail board through onModulesLoaded. loadPage and refreshModules only fix the page and flag
 * arguments for loadModules, while loadTabContent fetches a secondary tab's list from one of two
 * endpoints picked by tabId. parsePostItem turns one post object into a TopicBean for the
 * image-post board.
 */
package app.bookstore.util;

import android.text.TextUtils;

import com.dralaro.libs.net.AbsNetHelper;
import com.dralaro.libs.net.NetException;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import account.VipUtil;

import app.api.ApiEndpoints;

import app.bookinfo.BookJsonParser;

import app.feed.BookCardItem;
import app.feed.BookEntryItem;
import app.feed.CardGroupItem;
import app.feed.GiftBoard;
import app.feed.ImageListItem;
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

import app.net.SignedNetHelper;
import app.net.TaggedLogCallback;

import app.recycler.ListItem;

import app.ugc.UgcBeanParser;

import app.ui.CardBackgroundHelper;
import app.ui.ServerTimeUtil;

import app.model.ChannelInfo;
import app.model.AdItem;
import app.model.BookInfo;
import app.book.model.BookRow;
import app.model.ChannelData;

import net.ellazo.Param;
import net.ellazo.ResultCallbackAdapter;

import ui.codes.IdConstants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书城中频道模块的逻辑构建
 */
public class FrequencyLoader {
    /**
     * Runs loadModules as an ordinary load, with refresh and forceNet both false, so
     * onModulesLoaded reports them as false.
     */
    public static void loadPage(LoaderCallback callback, String id, int page, boolean isMain) {
        loadModules(callback, id, page, isMain, false, false);
    }

    /**
     * Requests page `page` of channel `id` with a fixed size of 10 and builds the item list in
     * onResult. isMain changes two things: carousel ads are only collected on page 1, and only
     * then is the title reported. refresh and forceNet are not sent with the request; they are
     * passed back unchanged through onModulesLoaded so the caller can tell which kind of load
     * finished.
     */
    public static void loadModules(LoaderCallback callback, String id, int page, boolean isMain, boolean refresh, boolean forceNet) {
        // Returns without sending a request or calling back when the user is not verified or the
        // id is empty, so a caller waiting for onModulesLoaded or onLoadError receives neither.
        if (!VipUtil.isVerified() || TextUtils.isEmpty(id)) {
            return;
        }


        SignedNetHelper.getInstance().getWithParams(ApiEndpoints.frequencyDetailUrl, new TaggedLogCallback<JSONObject>("") {

            @Override
            public void onResult(JSONObject object, boolean fromCache) {
                // Items are appended in board order, except that a secondary channel's carousel
                // item is inserted at index 0.
                ArrayList<ListItem> itemList = new ArrayList<>();
                // A missing board array is replaced by an empty one, so the loop below runs zero
                // times and the callback still reports an empty list together with the paging
                // state.
                JSONArray boards = object.optJSONArray("object");
                if (boards == null) {
                    boards = new JSONArray();
                }
                // Carousel entries from every type 5 board are collected here and returned
                // separately through onModulesLoaded; on a secondary channel this same list also
                // backs each ImageListItem built below.
                ArrayList<AdItem> adItems = new ArrayList<>();
                // Both values stay empty strings when frequencyBean is absent; every item's board
                // info is stamped with them.
                String frequencyId = "";
                String frequencyName = "";
                JSONObject frequency = object.optJSONObject("frequencyBean");
                if (frequency != null) {
                    frequencyId = frequency.optString("frequencyId");
                    frequencyName = frequency.optString("frequencyShowName");
                    // Child frequencies become the tab list, and onFrequencyLoaded fires only when
                    // there is at least one child, before any modules are reported.
                    JSONArray children = frequency.optJSONArray("children");
                    ArrayList<ChannelData.ChannelTab> tabs = new ArrayList<>();
                    if (children != null && children.length() > 0) {
                        for (int i = 0; i < children.length(); i++) {
                            JSONObject child = children.optJSONObject(i);
                            String childId = child.optString("frequencyId");
                            String childName = child.optString("frequencyShowName");
                            tabs.add(new ChannelData.ChannelTab(childId, childName));
                        }
                        callback.onFrequencyLoaded(tabs);
                    }
                }
                // These long-tail settings are overwritten by each long-tail board, so only the
                // last such board in the response reaches onModulesLoaded; without one they stay
                // empty, 0 or null.
                String driveType = "";
                String resourceType = "";
                String channelName = "";
                String pageType = "";
                String pageName = "";
                int showNumber = 0;
                ChannelInfo channelInfo = null;
                for (int i = 0; i < boards.length(); i++) {
                    JSONObject board = boards.optJSONObject(i);
                    if (board == null) {
                        continue;
                    }
                    String boardId = board.optString("boardId");
                    String boardType = board.optString("boardType");
                    boolean isVipBook = board.optBoolean("isShowVipSign");
                    // Defaults to 8 and is capped at 8: a board sending 12 yields 8, one sending 3
                    // yields 3. Types 2 to 5 and video-HList compute their own limits instead.
                    int showNum = Math.min(board.optInt("showNum", 8), 8);
                    if (boardType.equals("2")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // Type 2 boards allow more items: showNum defaults to 8 but is capped at
                        // 10, so a board sending 15 yields 10.
                        int count = Math.min(board.optInt("showNum", 8), 10);
                        ChannelInfo item = BookJsonParser.parseAdItems(items, count);
                        item.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        itemList.add(item);
                    } else if (boardType.equals("3") || boardType.equals("4")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // Types 3 and 4 both become a banner pair list with at most 5 entries,
                        // defaulting to 5.
                        int count = Math.min(board.optInt("showNum", 5), 5);
                        PairListItem item = BookJsonParser.parseAdBanners(items, count);
                        item.headOrTail = CardBackgroundHelper.MIDDLE;
                        item.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        itemList.add(item);
                    } else if (boardType.equals("5")) {// 广告轮播
                        // On page 1 of a main channel the ads are only collected and returned
                        // through adItems; no list item is added. On later pages of a main channel
                        // the board is ignored entirely.
                        if (isMain && page == 1) {
                            JSONArray items = board.optJSONArray("item");
                            if (items != null && items.length() > 0) {
                                for (int j = 0; j < items.length(); j++) {
                                    String picUrl = items.optJSONObject(j).optString("adItemPicUrl");
                                    String jumpUrl = items.optJSONObject(j).optString("jumpUrl");
                                    // autoplay is true only when the board sends exactly 1, and
                                    // the interval arrives in seconds and becomes milliseconds, so
                                    // 5 becomes 5000. Both come from the board, so all ads of one
                                    // board share them.
                                    boolean autoplay = board.optInt("autoplay") == 1;
                                    int interval = board.optInt("interval") * 1000;
                                    AdItem adItem = new AdItem(picUrl, jumpUrl, autoplay, interval);
                                    adItem.setBoardInfo(frequencyId, frequencyName, true, boardId, boardType);
                                    adItems.add(adItem);
                                }
                            }
                        } else if (!isMain) {
                            JSONArray items = board.optJSONArray("item");
                            if (items != null && items.length() > 0) {
                                for (int j = 0; j < items.length(); j++) {
                                    String picUrl = items.optJSONObject(j).optString("adItemPicUrl");
                                    String jumpUrl = items.optJSONObject(j).optString("jumpUrl");
                                    boolean autoplay = board.optInt("autoplay") == 1;
                                    int interval = board.optInt("interval") * 1000;
                                    AdItem adItem = new AdItem(picUrl, jumpUrl, autoplay, interval);
                                    adItem.setBoardInfo(frequencyId, frequencyName, true, boardId, boardType);
                                    adItems.add(adItem);
                                }
                            }
                            // The item is created even when the board has no items, built from
                            // whatever adItems already holds.
                            ImageListItem item = new ImageListItem(adItems);
                            item.headOrTail = CardBackgroundHelper.MIDDLE;
                            item.setBoardInfo(frequencyId, frequencyName, false, boardId, boardType);
                            itemList.add(0, item);
                        }
                    } else if (boardType.equals("6")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        String picUrl = items.optJSONObject(0).optString("adItemPicUrl");
                        String jumpUrl = items.optJSONObject(0).optString("jumpUrl");
                        SimpleTextItem simpleTextItem = new SimpleTextItem(picUrl, jumpUrl);
                        simpleTextItem.headOrTail = CardBackgroundHelper.MIDDLE;
                        simpleTextItem.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        itemList.add(simpleTextItem);
                    } else if (WelfareManager.isNewUser() && boardType.equals("user-Gift")) {// 用户福利
                        JSONObject items = board.optJSONObject("item");
                        if (items == null) {
                            continue;
                        }
                        // Each key of userSignConfig maps to one gift object, read in the order
                        // keys() returns them; keys whose value is not an object are skipped.
                        JSONObject signConfig = items.optJSONObject("userSignConfig");
                        ArrayList<GiftBoard.GiftItem> gifts = new ArrayList<>();
                        if (signConfig != null) {
                            // An exception here ends the loop, and gifts already read are kept.
                            try {
                                Iterator<String> iterator = signConfig.keys();
                                while (iterator.hasNext()) {
                                    String signObjKey = iterator.next();
                                    JSONObject signObj = signConfig.optJSONObject(signObjKey);
                                    if (signObj != null) {
                                        String title = signObj.optString("content");
                                        String desc = signObj.optString("amount");
                                        int vipDays = signObj.optInt("vipDays");
                                        int productId = signObj.optInt("productId");
                                        int bookNum = signObj.optInt("bookNum");
                                        // type defaults to 1 and refreshBooks to false when the
                                        // entry lacks them.
                                        int type = signObj.optInt("type", 1);
                                        boolean refreshBooks = signObj.optBoolean("refreshBooks", false);
                                        gifts.add(new GiftBoard.GiftItem(title, desc, vipDays, productId, bookNum, type,refreshBooks));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }

                        // Tasks are read the same way; each task's own key is stored in its
                        // TaskItem, and type defaults to 0.
                        JSONObject taskConfig = items.optJSONObject("userTaskConfig");
                        ArrayList<GiftBoard.TaskItem> tasks = new ArrayList<>();
                        if (taskConfig != null) {
                            try {
                                Iterator<String> iterator = taskConfig.keys();
                                while (iterator.hasNext()) {
                                    String taskObjKey = iterator.next();
                                    JSONObject taskObj = taskConfig.optJSONObject(taskObjKey);
                                    if (taskObj != null) {
                                        String title = taskObj.optString("taskName");
                                        String desc = taskObj.optString("subName");
                                        String reward = taskObj.optString("amount");
                                        String navUrl = taskObj.optString("jumpUrl");
                                        String boyChannelName = taskObj.optString("boyChannelKey");
                                        String girlChannelName = taskObj.optString("girlChannelKey");
                                        String productId = taskObj.optString("productId");
                                        int type = taskObj.optInt("type", 0);
                                        tasks.add(new GiftBoard.TaskItem(title, desc, reward, navUrl, boyChannelName, girlChannelName, productId, taskObjKey, type));
                                    }
                                }
                            } catch (Exception e) {
                            }
                        }
                        // The board's timestamp is handed to ServerTimeUtil before the item is
                        // built; a missing timestamp gives 0.
                        long timestamp = items.optLong("timestamp");
                        ServerTimeUtil.setServerTime(timestamp);
                        String bottomText = board.optString("description");
                        GiftBoard item = new GiftBoard(timestamp, bottomText, gifts, tasks);
                        BookJsonParser.applyHeaderInfo(item, board);
                        item.headOrTail = CardBackgroundHelper.MIDDLE;
                        item.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        itemList.add(item);
                        // Runs after the item is added: the raw task and sign JSON are saved as
                        // strings, with an empty string for an absent section, and the channel id
                        // is stored as the source.
                        WelfareManager.saveTaskInfo(taskConfig != null ? taskConfig.toString() : "");
                        WelfareManager.saveSignInfo(signConfig != null ? signConfig.toString() : "");
                        WelfareManager.setSource(id);
                    } else if (boardType.equals("bk-Rcmd")) {
                        boolean isAutoplay = board.optInt("autoplay") == 1;
                        int interval = board.optInt("interval");
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // With exactly one item, it is dropped when it has no recommendation text
                        // or its book uses the grid style, and the loop moves on to the next board
                        // either way.
                        if (items.length() == 1) {
                            JSONObject item = items.optJSONObject(0);
                            String recomInfo = item.optString("editorRecommendation");
                            if (!TextUtils.isEmpty(recomInfo)) {
                                BookInfo book = BookJsonParser.parseBook(item, isVipBook);
                                BookEntryItem entry = new BookEntryItem(recomInfo, book);
                                BookJsonParser.applyHeaderInfo(entry, board);
                                entry.headOrTail = CardBackgroundHelper.MIDDLE;
                                entry.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                                if (!entry.book.isGridStyle()) {
                                    itemList.add(entry);
                                }
                            }
                            continue;
                        }
                        board.optString("showName");
                        List<BookEntryItem> entries = new ArrayList<>();
                        for (int j = 0; j < items.length(); j++) {
                            JSONObject item = items.optJSONObject(j);
                            String recomInfo = item.optString("editorRecommendation");
                            // Items without recommendation text are skipped, and grid-style books
                            // are parsed but not kept. The size check sits inside this branch, so
                            // the loop stops once 5 entries are kept: 7 usable items give 5
                            // entries.
                            if (!recomInfo.isEmpty()) {
                                BookInfo book = BookJsonParser.parseBook(item, isVipBook);
                                BookEntryItem entry = new BookEntryItem(recomInfo, book);
                                if (!entry.book.isGridStyle()) {
                                    entries.add(entry);
                                }
                                if (entries.size() >= 5) {
                                    break;
                                }
                            }
                        }
                        // Two or more entries make a carousel whose interval is converted to
                        // milliseconds; exactly one entry is shown alone with the board header;
                        // none adds nothing.
                        if (entries.size() >= 2) {
                            SectionItem sectionItem = new SectionItem(isAutoplay, interval * 1000, entries);
                            BookJsonParser.applyHeaderInfo(sectionItem, board);
                            sectionItem.headOrTail = CardBackgroundHelper.MIDDLE;
                            sectionItem.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                            itemList.add(sectionItem);
                        } else if (entries.size() == 1) {
                            BookEntryItem entry = entries.get(0);
                            BookJsonParser.applyHeaderInfo(entry, board);
                            entry.headOrTail = CardBackgroundHelper.MIDDLE;
                            entry.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                            itemList.add(entry);
                        }
                    } else if (boardType.equals("author-list")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // Author groups are parsed with the showNum capped at 8, then given the
                        // board's header and position.
                        CardGroupItem group = BookJsonParser.parseAuthorGroups(items, showNum);
                        BookJsonParser.applyHeaderInfo(group, board);
                        group.headOrTail = CardBackgroundHelper.MIDDLE;
                        group.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        itemList.add(group);
                    } else if (boardType.equals("bk-Tag") || boardType.equals("bk-NPic-Tag")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // The last argument selects the no-picture tag layout for bk-NPic-Tag, and
                        // the item is added only when at least one group was parsed.
                        SectionGroupItem item = BookJsonParser.parseLabelGroups(items, isVipBook, boardType.equals("bk-NPic-Tag"));
                        // boards.optJSONObject(i) is the same object as board, so the header comes
                        // from the current board.
                        BookJsonParser.applyHeaderInfo(item, boards.optJSONObject(i));
                        item.headOrTail = CardBackgroundHelper.MIDDLE;
                        item.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        if (item.groups.size() > 0) {
                            itemList.add(item);
                        }
                    } else if (boardType.equals("bk-Vert")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // A vertical list is kept when it has at least one parsed book.
                        TopicGroupItem topic = BookJsonParser.parseBookList(items, isVipBook, ViewTypes.viewType6, showNum, false);
                        BookJsonParser.applyHeaderInfo(topic, board);
                        topic.headOrTail = CardBackgroundHelper.MIDDLE;
                        topic.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        if (topic.topics != null && topic.topics.size() >= 1) {
                            itemList.add(topic);
                        }
                    } else if (boardType.equals("bk-Hori")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        TopicGroupItem topic = BookJsonParser.parseBookList(items, isVipBook, ViewTypes.viewType2, showNum, false);
                        BookJsonParser.applyHeaderInfo(topic, board);
                        topic.headOrTail = CardBackgroundHelper.MIDDLE;
                        topic.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        // A horizontal list needs at least 4 parsed books, so a board with 3
                        // usable books adds nothing.
                        if (topic.topics != null && topic.topics.size() >= 4) {
                            itemList.add(topic);
                        }
                    } else if (boardType.equals("video-HList")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // Video lists default to 9 and are not capped, unlike showNum; the final
                        // true is passed to parseBookList only for this type.
                        int mNum = board.optInt("showNum", 9);
                        TopicGroupItem topic = BookJsonParser.parseBookList(items, isVipBook, ViewTypes.viewType71, mNum, true);
                        BookJsonParser.applyHeaderInfo(topic, board);
                        // The more link is turned off when the header's jump target points at the
                        // native category detail, label list or board list pages; other targets
                        // keep the value set by applyHeaderInfo.
                        if (!TextUtils.isEmpty(topic.jumpUrl) && (topic.jumpUrl.contains("dralaro://native/book/category/detail") || topic.jumpUrl.contains("dralaro://native/book/label/list") || topic.jumpUrl.contains("dralaro://native/book/board/list"))) {
                            topic.more = false;
                        }
                        topic.headOrTail = CardBackgroundHelper.MIDDLE;
                        topic.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        // This list is added without checking how many books were parsed.
                        itemList.add(topic);
                    } else if (boardType.equals("topic-List")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        // Talk links are parsed up to showNum and added whenever the board has any
                        // items.
                        LinkGroupItem linkItem = BookJsonParser.parseTalks(items, showNum);
                        BookJsonParser.applyHeaderInfo(linkItem, board);
                        linkItem.headOrTail = CardBackgroundHelper.MIDDLE;
                        linkItem.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                        itemList.add(linkItem);
                    } else if (boardType.equals("post-list")) {
                        JSONArray items = board.optJSONArray("item");
                        if (items == null || items.length() <= 0) {
                            continue;
                        }
                        TopicListItem topicItem = BookJsonParser.parseTopics(items, showNum);
                        BookJsonParser.applyHeaderInfo(topicItem, board);
                        topicItem.headOrTail = CardBackgroundHelper.MIDDLE;
                        // Each post's liked flag is filled from UgcBeanParser by topic id; the
                        // board gets its board info and is added only when at least one post was
                        // parsed.
                        if (topicItem.topics != null && topicItem.topics.size() > 0) {
                            for (int j = 0; j < topicItem.topics.size(); j++) {
                                topicItem.topics.get(j).mIsLike = UgcBeanParser.isTopicLiked(topicItem.topics.get(j).topicId);
                            }
                            topicItem.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                            itemList.add(topicItem);
                        }
                    } else if (boardType.equals("bk-Rank")) {
                        // Missing items leave groups empty, so nothing is added.
                        JSONArray items = board.optJSONArray("item");
                        ArrayList<ListGroupItem.GroupEntry> groups = new ArrayList<>();
                        if (items != null && items.length() > 0) {
                            groups = BookJsonParser.parseBookRanks(items);
                        }
                        ArrayList<ListGroupItem.GroupEntry> entries = new ArrayList<>();
                        for (ListGroupItem.GroupEntry group : groups) {
                            // Only rank groups with at least 8 books are kept: groups of 10, 6 and
                            // 8 books keep the first and the last.
                            if (group.books.size() >= 8) {
                                entries.add(group);
                            }
                        }
                        if (entries.size() > 0) {
                            // Both values are read only when isMore is 1; otherwise ListGroupItem
                            // receives null for each.
                            String moreName = board.optInt("isMore", 0) == 1 ? board.optString("moreName") : null;
                            String moreUrl = board.optInt("isMore", 0) == 1 ? board.optString("jumpUrl") : null;
                            ListGroupItem item = new ListGroupItem(entries, moreName, moreUrl);
                            item.headOrTail = CardBackgroundHelper.MIDDLE;
                            item.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                            itemList.add(item);
                        }
                    } else if (boardType.equals("post-img")) {
                        JSONArray posts = board.optJSONArray("item");
                        if (posts == null || posts.length() <= 0) {
                            continue;
                        }
                        ArrayList<TopicBean> topics = new ArrayList<>();
                        // At most showNum posts are examined, and posts without extern data or
                        // images are skipped, so fewer may appear; the board is dropped when none
                        // remain.
                        int count = Math.min(posts.length(), showNum);
                        for (int j = 0; j < count; j++) {
                            TopicBean topicBean = parsePostItem(posts.optJSONObject(j));
                            if (topicBean != null) {
                                topics.add(topicBean);
                            }
                        }
                        if (topics.size() > 0) {
                            TopicCardItem item = new TopicCardItem(topics);
                            BookJsonParser.applyHeaderInfo(item, board);
                            item.headOrTail = CardBackgroundHelper.MIDDLE;
                            item.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);
                            itemList.add(item);
                        }
                    } else if (boardType.equals("wrd-Rcmd") || boardType.equals("bkworld-rcmd")) {
                        // World recommendations need both the item object and its world object.
                        // worldLook supplies topic id, title and plain-text content, each left
                        // empty when worldLook is missing; the cover comes from world's picUrl.
                        JSONObject item = board.optJSONObject("item");
                        if (item == null) {
                            continue;
                        }
                        JSONObject world = item.optJSONObject("world");
                        JSONObject worldLook = item.optJSONObject("worldLook");
                        JSONObject itemBook = item.optJSONObject("book");//书
                        if (world == null) {
                            continue;
                        }
                        String topicID = "";
                        String title = "";
                        String content = "";
                        if (worldLook != null) {
                            topicID = worldLook.optString("topicID");
                            title = worldLook.optString("title");
                            content = UgcBeanParser.htmlToPlainSpanned(worldLook.optString("content"));
                        }
                        BookInfo book = BookJsonParser.parseBook(itemBook, false);
                        String coverUrl = world.optString("picUrl");

                        BookCardItem bookCardItem = new BookCardItem(book, topicID, title, content, coverUrl);
                        bookCardItem.headOrTail = CardBackgroundHelper.MIDDLE;
                        BookJsonParser.applyHeaderInfo(bookCardItem, board);
                        bookCardItem.setBoardInfo(frequencyId, frequencyName, isMain, boardId, boardType);

                        // The card is kept when a book was parsed or a topic id exists.
                        if (book != null || !TextUtils.isEmpty(topicID)) {
                            itemList.add(bookCardItem);
                        }

                    } else if (boardType.equals("long-tail-list") || boardType.equals("video-tail-list")) {
                        // A long-tail board adds no list item; it only records the settings
                        // returned at the end. isShow 1 exposes showName as channelName, otherwise
                        // it is null, and showNum defaults to 0 here.
                        driveType = board.optString("driveId");
                        resourceType = board.optString("resType");
                        int isshowName = board.optInt("isShow");
                        channelName = isshowName == 1 ? board.optString("showName") : null;
                        showNumber = board.optInt("showNum", 0);
                        pageType = board.optString("talkId");
                        pageName = board.optString("talkName");
                        channelInfo = new ChannelInfo();
                        channelInfo.frequencyId = frequencyId;
                        channelInfo.frequencyName = frequencyName;
                        // The channel label is taken from the main or secondary channel string
                        // resource depending on isMain.
                        channelInfo.channelName = ResourceUtil.getString(isMain ? R.string.main_channel : R.string.second_channel);
                        channelInfo.showName = board.optString("showName");
                        channelInfo.boardId = boardId;
                        channelInfo.boardType = boardType;
                    }
                }
                // A missing page object counts as complete; otherwise paging ends once currentPage
                // reaches totalPage, so page 3 of 3 ends it and page 2 of 3 does not.
                JSONObject pageInfo = object.optJSONObject("page");
                callback.onModulesLoaded(itemList, adItems, pageInfo == null || pageInfo.optInt("currentPage") >= pageInfo.optInt("totalPage"), isMain, refresh, forceNet, driveType, resourceType, channelName, pageType, pageName, showNumber, channelInfo);
                // The title is reported after the modules, and only for page 1 of a main channel.
                if (isMain && page == 1) {
                    callback.onTitleLoaded(frequencyName);
                }
            }


            @Override
            public void onError(NetException e) {
                super.onError(e);
                // The flag is true when the failed page was greater than 1.
                callback.onLoadError(page > 1);
            }
        }, AbsNetHelper.CacheMode.NET_ONLY, Param.ofType1("frequencyId", id), Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", "10"));
    }


    public static void preload(LoaderCallback callback, String id, int page) {

    }

    /**
     * Loads one page of a secondary tab. tabId "1" requests a board book list of 15 per page with
     * boardLength mNum, and tabId "5" requests a topic list of 10 per page for channelId. A null
     * driverId or any other tabId sends no request and triggers no callback.
     */
    public static void loadTabContent(LoaderCallback callback, String driverId, String channelId, int page, String tabId, int mNum) {
        if (driverId == null) {
            return;
        }
        if (TextUtils.equals(tabId, "1")) {
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.boardListUrl, new ResultCallbackAdapter<JSONObject>() {
                @Override
                public void onError(NetException e) {
                    super.onError(e);
                    // Both tab requests report failure through onError, not onLoadError.
                    callback.onError();
                }

                @Override
                public void onResult(JSONObject result, boolean fromCache) {
                    super.onResult(result, fromCache);
                    JSONArray books = result.optJSONArray("books");
                    ArrayList items = new ArrayList<>();
                    if (books != null && books.length() > 0) {
                        for (int i = 0; i < books.length(); i++) {
                            BookInfo book = BookJsonParser.parseBook(books.optJSONObject(i), false);
                            // Every book in this list is given viewType25, whatever type parseBook
                            // assigned.
                            book.viewType = ViewTypes.viewType25;
                            items.add(book);
                        }
                    }

                    // books shown in the grid style are grouped into rows of three
                    if (items.size() != 0 && items.get(0) instanceof BookInfo && ((BookInfo) items.get(0)).isGridStyle()) {
                        // Grouping depends only on the first book: when it uses the grid style,
                        // all books are chunked in order and the last row holds the remainder, so
                        // 7 books give rows of 3, 3 and 1.
                        ArrayList bookRows = new ArrayList<>();
                        for (int i = 0; i < items.size(); i += 3) {
                            ArrayList<BookInfo> rowBooks = new ArrayList<>();
                            // This always holds inside the loop, so every row has at least one
                            // book.
                            if (i < items.size()) {
                                rowBooks.add((BookInfo) items.get(i));
                            }
                            if (i + 1 < items.size()) {
                                rowBooks.add((BookInfo) items.get(i + 1));
                            }
                            if (i + 2 < items.size()) {
                                rowBooks.add((BookInfo) items.get(i + 2));
                            }
                            BookRow bookRow = new BookRow(rowBooks);
                            bookRows.add(bookRow);
                        }
                        // The books are replaced in place by BookRow objects, so onTabLoaded
                        // receives rows instead of books.
                        items.clear();
                        items.addAll(bookRows);
                    }


                    JSONObject pageInfo = result.optJSONObject("page");
                    // Paging ends when nothing came back, when there is no page object, or when
                    // currentPage reaches totalPage.
                    callback.onTabLoaded(items, items.size() == 0 || pageInfo == null || pageInfo.optInt("currentPage") >= pageInfo.optInt("totalPage"), tabId);
                }
            }, Param.ofType1("driverId", driverId), Param.ofType1("boardLength", String.valueOf(mNum)), Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", "15"));
        } else if (TextUtils.equals(tabId, "5")) {
            SignedNetHelper.getInstance().getFromNet(ApiEndpoints.driverTopicListUrl, new ResultCallbackAdapter<JSONObject>() {
                @Override
                public void onError(NetException e) {
                    super.onError(e);
                    callback.onError();
                }

                @Override
                public void onResult(JSONObject result, boolean fromCache) {
                    super.onResult(result, fromCache);
                    JSONArray books = result.optJSONArray("topicList");
                    JSONObject pageInfo = result.optJSONObject("page");
                    JSONObject talkMaps = result.optJSONObject("talkMap");
                    // Paging here uses the page object's hasNext flag instead of page counts; a
                    // missing page object means there is no next page.
                    boolean hasNext = pageInfo != null && pageInfo.optBoolean("hasNext");
                    List<ListItem> items = new ArrayList<>();
                    if (books != null && books.length() > 0) {
                        for (int i = 0; i < books.length(); i++) {
                            // Each topic is parsed with the response's talkMap, given viewType
                            // CODE_98 and the world long style, and its liked flag is read from
                            // UgcBeanParser.
                            TopicBean bean = UgcBeanParser.parseTopic(books.optJSONObject(i), talkMaps);
                            bean.viewType = IdConstants.CODE_98;
                            bean.mIsWorldLongStyle = true;
                            bean.mIsLike = UgcBeanParser.isTopicLiked(bean.topicId);
                            items.add(bean);
                        }
                    }

                    // The last topic is marked as the end of the list only when no further page
                    // exists.
                    if (!hasNext && items.size() > 0) {
                        items.get(items.size() - 1).isLastItem = true;
                    }


                    // The cast holds because items was created as an ArrayList.
                    callback.onTabLoaded((ArrayList<ListItem>) items, !hasNext || items.size() == 0, tabId);
                }
            }, Param.ofType1("driverId", driverId), Param.ofType1("channel", channelId), Param.ofType1("page", String.valueOf(page)), Param.ofType1("size", "10"));
        }

    }

    public static void refreshModules(LoaderCallback callback, String id, boolean continueRequest) {
        // Reloads page 1 as a secondary channel with refresh set, so a carousel becomes a list
        // item; continueRequest travels through as forceNet and comes back unchanged in
        // onModulesLoaded.
        loadModules(callback, id, 1, false, true, continueRequest);
    }

    /**
     * Returns a TopicBean only when the post has an extern object with a non-empty images array,
     * and null otherwise. All image urls are collected in order, the content is converted from
     * HTML to plain text, and the last two constructor arguments are empty strings.
     */
    public static TopicBean parsePostItem(JSONObject item) {
        ArrayList<String> mediaList = new ArrayList<>();
        JSONObject extern = item.optJSONObject("extern");
        if (extern == null) {
            return null;
        }
        JSONArray images = extern.optJSONArray("images");
        if (images != null && images.length() > 0) {
            for (int i = 0; i < images.length(); i++) {
                mediaList.add(images.optJSONObject(i).optString("url"));
            }
            return new TopicBean(mediaList, item.optString("channel"), UgcBeanParser.htmlToPlainSpanned(item.optString("content")), item.optInt("replyNum"), item.optInt("likeNum"), item.optString("title"), item.optString("topicID"), "", "");
        }
        return null;
    }

    /**
     * Receives every result of the loader; each method is called from a network callback, not from
     * the method that started the request.
     */
    public interface LoaderCallback {
        /**
         * isCompleted is true when no further module page exists. driveType through channelInfo
         * describe the last long-tail board, or stay empty, 0 or null when there was none.
         */
        void onModulesLoaded(ArrayList<ListItem> items, ArrayList<AdItem> adItems,
                             boolean isCompleted, boolean isMain, boolean refresh,
                             boolean forceNet, String driveType, String resourceType,
                             String channelName, String pageType, String pageName, int showNumber, ChannelInfo channelInfo);

        /**
         * Called only when the frequency has at least one child, and before onModulesLoaded.
         */
        void onFrequencyLoaded(ArrayList<ChannelData.ChannelTab> tabs);

        /**
         * Called only for page 1 of a main channel, after onModulesLoaded.
         */
        void onTitleLoaded(String frequencyName);

        /**
         * Reports a failed loadTabContent request for either tab type.
         */
        void onError();

        /**
         * isCompleted is true when no further tab page exists; tabId repeats the requested tab.
         */
        void onTabLoaded(ArrayList<ListItem> items, boolean isCompleted, String tabId);

        /**
         * Reports a failed loadModules request; the flag is true when the failed page was greater
         * than 1.
         */
        void onLoadError(boolean pageIsMoreThanOne);
    }


}
