/*
 * Turns server JSON arrays into the feed item models: book lists, rank groups, label sections,
 * author cards, talks, topics and ad entries. parseBook is the shared builder for full book
 * records, and parseBookList and parseLabelGroups both run each entry through it before filtering.
 * The other parsers read flat fields directly. Missing keys fall back to the org.json opt
 * defaults, which are "" for strings, 0 for ints and false for booleans, so absent data yields
 * blank fields rather than errors.
 */
package app.bookinfo;

import android.text.TextUtils;

import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.ArrayList;

import app.feed.TagGroupItem;
import app.feed.CardGroupItem;
import app.feed.LinkGroupItem;
import app.feed.ListGroupItem;
import app.feed.PairListItem;
import app.feed.SectionGroupItem;
import app.feed.TopicGroupItem;
import app.feed.TopicListItem;
import app.ugc.UgcBeanParser;
import app.model.BookInfo;
import app.model.ChannelInfo;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 书籍相关 JSON 数据解析工具类
 */
public class BookJsonParser {

    /**
     * 解析书籍信息列表
     *
     * @param jsonArray JSON 数组
     * @param maxCount  最大解析数量
     * @param isFilter  为 true 时只保留 isFiltered() 的书籍，否则只保留其余书籍
     * @return 筛选后的书籍列表
     */
    public static TopicGroupItem parseBookList(JSONArray jsonArray, boolean isOpenVip, int pageRefer, int maxCount, boolean isFilter) {
        ArrayList<BookInfo> books = new ArrayList<>();
        // The cap applies to array positions, so entries skipped below still use up part of
        // maxCount.
        int count = Math.min(jsonArray.length(), maxCount);
        for (int i = 0; i < count; i++) {
            JSONObject obj = jsonArray.optJSONObject(i);
            // The title check runs on the raw JSON before a BookInfo is built.
            if (TextUtils.isEmpty(obj.optString("showName"))) continue;  // 跳过无书名的数据
            BookInfo info = parseBook(obj, isOpenVip);
            // Together with the next branch, this keeps exactly the books whose isFiltered()
            // equals isFilter, so the two settings split the same data into disjoint lists.
            if (!isFilter && !info.isFiltered()) {
                books.add(info);
            } else if (isFilter && info.isFiltered()) {
                books.add(info);
            }
        }
        return new TopicGroupItem(books, pageRefer);
    }

    public static BookInfo parseBook(JSONObject obj, boolean isOpenVip) {
        // Callers that use the result directly must not pass a null object.
        if (obj == null)
            return null;

        // Status text is chosen by isFinish == 1. In the description, each two-character
        // backslash-n sequence is replaced by a real newline. resourceType defaults to 1 when
        // absent.
        BookInfo book = new BookInfo(
                obj.optInt("bid"),
                obj.optString("showName"),
                obj.optString("picUrl"),
                obj.optString("authorName"),
                obj.optString("levelTwoName"),
                obj.optInt("wordNum"),
                ResourceUtil.getString(obj.optInt("isFinish") == 1 ? R.string.book_state_finish : R.string.read_book_status_updating),
                obj.optString("description").replace("\\n", "\n"),
                obj.optInt("resourceType", 1),
                obj.optString("classificationLevelTwo"),
                "4.9");
        // Set from the same isFinish test as the status string, so the two always agree.
        book.finished = obj.optInt("isFinish") == 1;
        // The VIP corner mark needs both the server flag and the caller's isOpenVip.
        book.setCornerMark(obj.optBoolean("isVipLevelBook") && isOpenVip, obj.optString("cornerMarkUrl"));
        // Chapter count is what BookInfoFormatter shows instead of word count for serial books.
        book.chapterNum = obj.optInt("chapterNum");
        return book;
    }

    /**
     * 解析榜单分组列表数据
     *
     * @param boardGroupDatas 原始榜单分组 JSON 数组
     * @return 榜单分组数据列表
     */
    public static ArrayList<ListGroupItem.GroupEntry> parseBookRanks(JSONArray boardGroupDatas) {
        // Produces one entry for every group, including groups whose list is missing or empty,
        // which get an empty book list.
        ArrayList<ListGroupItem.GroupEntry> boardGroups = new ArrayList<>();
        for (int i = 0; i < boardGroupDatas.length(); i++) {
            ArrayList<BookInfo> books = new ArrayList<>();
            JSONArray boardDatas = boardGroupDatas.optJSONObject(i).optJSONArray("list");
            if (boardDatas != null && boardDatas.length() > 0) {
                for (int j = 0; j < boardDatas.length(); j++) {
                    // List items with no nested "book" object are skipped.
                    JSONObject obj = boardDatas.optJSONObject(j).optJSONObject("book");
                    if (obj != null) {
                        // Rank books carry only id, name, cover and resourceType; the other fields
                        // are blank or 0, so formatted info for them has no author, count or
                        // status.
                        BookInfo item = new BookInfo(
                                obj.optInt("bid"),
                                obj.optString("showName"),
                                obj.optString("picUrl"),
                                "",
                                "",
                                0,
                                "",
                                "",
                                obj.optInt("resourceType", 1),
                                "",
                                "");
                        // Unlike parseBook, this passes the server VIP flag on its own, without an
                        // isOpenVip check.
                        item.setCornerMark(obj.optBoolean("isVipLevelBook"), obj.optString("cornerMarkUrl"));
                        books.add(item);
                    }
                }
            }
            boardGroups.add(new ListGroupItem.GroupEntry(boardGroupDatas.optJSONObject(i).optString("name"), books));
        }
        return boardGroups;
    }


    /**
     * 解析标签分组列表数据
     *
     * @param labelGroupDatas 原始标签分组 JSON 数组
     * @param isSkipShortTabGroup 是否跳过书籍少于 8 本的标签分组
     * @return 标签分组数据列表
     */
    public static SectionGroupItem parseLabelGroups(JSONArray labelGroupDatas, boolean isOpenVip, boolean isSkipShortTabGroup) {
        ArrayList<SectionGroupItem.SectionEntry> sections = new ArrayList<>();
        for (int i = 0; i < labelGroupDatas.length(); i++) {
            ArrayList<BookInfo> books = new ArrayList<>();
            JSONObject labelData = labelGroupDatas.optJSONObject(i);
            JSONArray bookDatas = labelData.optJSONArray("bookMsgBeanList");
            if (bookDatas != null && bookDatas.length() > 0) {
                // This size check sits inside the non-empty branch, so a group with a missing or
                // empty list still gets an entry with no books.
                if (isSkipShortTabGroup && bookDatas.length() < 8) {
                    continue;  // 书籍少于 8 本的标签分组，跳过
                }
                for (int j = 0; j < bookDatas.length(); j++) {
                    JSONObject bookData = bookDatas.optJSONObject(j);
                    if (TextUtils.isEmpty(bookData.optString("showName")))
                        continue;
                    BookInfo info = BookJsonParser.parseBook(bookData, isOpenVip);
                    // Filtered books are dropped, but they still count toward the 8-book threshold
                    // checked above, which uses the raw array length.
                    if (!info.isFiltered()) {
                        books.add(info);
                    }
                }
            }
            // The boolean is true only for the entry built from index 0; if that group was
            // skipped, no entry carries it.
            sections.add(new SectionGroupItem.SectionEntry(labelData.optString("labelId"),
                    labelData.optString("labelName"),
                    i == 0, books));
        }
        return new SectionGroupItem(sections, isSkipShortTabGroup);
    }

    /**
     * 应用 Header 信息到 ChannelInfo
     */
    public static void applyHeaderInfo(ChannelInfo channel, JSONObject header) {
        if (channel == null || header == null) return;

        // Names and the jump link are stored only when their flag is 1, and are otherwise set to
        // null; for example, isMore 0 clears both moreName and jumpUrl.
        channel.show = header.optInt("isShow") == 1;
        channel.showName = channel.show ? header.optString("showName") : null;
        channel.more = header.optInt("isMore") == 1;
        channel.moreName = channel.more ? header.optString("moreName") : null;
        channel.jumpUrl = channel.more ? header.optString("jumpUrl") : null;
    }

    /**
     * 解析作者分组列表数据
     *
     * @param authorGroupDatas 原始作者分组 JSON 数组
     * @param authorCount      最大数量（仅取前 authorCount 个）
     * @return 作者分组数据列表
     */
    public static CardGroupItem parseAuthorGroups(JSONArray authorGroupDatas, int authorCount) {
        ArrayList<CardGroupItem.CardEntry> authorGroups = new ArrayList<>();
        // A null group object is skipped but still counts toward authorCount.
        int count = Math.min(authorGroupDatas.length(), authorCount);
        for (int i = 0; i < count; i++) {
            ArrayList<String> coverUrls = new ArrayList<>();
            JSONObject authorGroupObj = authorGroupDatas.optJSONObject(i);
            if (authorGroupObj != null) {
                JSONArray bookList = authorGroupObj.optJSONArray("bookList");
                if (bookList != null && bookList.length() > 0) {
                    for (int j = 0; j < bookList.length(); j++) {
                        JSONObject bookObj = bookList.optJSONObject(j);
                        if (bookObj != null) {
                            // A book without picUrl adds an empty string, so covers stay aligned
                            // with the books in the list.
                            coverUrls.add(bookObj.optString("picUrl"));
                        }
                    }
                }
                authorGroups.add(new CardGroupItem.CardEntry(authorGroupObj.optString("userName"),
                        authorGroupObj.optString("authorName"),
                        authorGroupObj.optString("avatar"),
                        coverUrls));
            }
        }
        return new CardGroupItem(authorGroups);
    }

    /**
     * 解析 talk 列表数据（talkID / talkName）
     *
     * @param talkDatas 原始 talk JSON 数组
     * @param maxCount  最大数量
     * @return talk 数据
     */
    public static LinkGroupItem parseTalks(JSONArray talkDatas, int maxCount) {
        ArrayList<LinkGroupItem.LinkEntry> entries = new ArrayList<>();
        // Every position up to the cap adds an entry, with "" for a missing id or name.
        int count = Math.min(talkDatas.length(), maxCount);
        for (int i = 0; i < count; i++) {
            JSONObject itemObj = talkDatas.optJSONObject(i);
            entries.add(new LinkGroupItem.LinkEntry(itemObj.optString("talkID"),
                    itemObj.optString("talkName")));
        }
        return new LinkGroupItem(entries);
    }

    /**
     * 解析话题列表数据
     *
     * @param topicDatas 原始话题 JSON 数组
     * @param maxCount   最大数量
     * @return 话题数据
     */
    public static TopicListItem parseTopics(JSONArray topicDatas, int maxCount) {
        ArrayList<TopicBean> topics = new ArrayList<>();
        int count = Math.min(topicDatas.length(), maxCount);
        for (int i = 0; i < count; i++) {
            ArrayList<String> images = new ArrayList<>();
            JSONObject topicObj = topicDatas.optJSONObject(i);
            JSONObject externObj = topicObj.optJSONObject("extern");
            // Images are collected before the content and title check, and are discarded if the
            // topic is then rejected.
            if (externObj != null && externObj.optJSONArray("images") != null) {
                JSONArray imageArr = externObj.optJSONArray("images");
                for (int j = 0; j < imageArr.length(); j++) {
                    images.add(imageArr.optJSONObject(j).optString("url"));
                }
            }
            // A topic is kept only when both content and title are non-empty, and its HTML content
            // is converted by UgcBeanParser.htmlToPlainSpanned.
            if (!TextUtils.isEmpty(topicObj.optString("content")) && !TextUtils.isEmpty(topicObj.optString("title"))) {
                topics.add(new TopicBean(images,
                        topicObj.optString("channel"),
                        UgcBeanParser.htmlToPlainSpanned(topicObj.optString("content")),
                        topicObj.optInt("replyNum"),
                        topicObj.optInt("likeNum"),
                        topicObj.optString("title"),
                        topicObj.optString("topicID"),
                        topicObj.optString("nick"),
                        topicObj.optString("avatar"),
                        topicObj.optString("userName")));
            }
        }
        return new TopicListItem(topics);
    }

    /**
     * 解析广告位列表数据
     *
     * @param adDatas 原始广告位 JSON 数组
     * @param maxCount 最大数量
     * @return 广告位数据
     */
    public static TagGroupItem parseAdItems(JSONArray adDatas, int maxCount) {
        ArrayList<TagGroupItem.TagEntry> entries = new ArrayList<>();
        // The bound is recomputed on each pass but stays the same, since neither operand changes.
        for (int i = 0; i < Math.min(adDatas.length(), maxCount); i++) {
            JSONObject itemObj = adDatas.optJSONObject(i);
            entries.add(new TagGroupItem.TagEntry(itemObj.optString("adItemId"),
                    itemObj.optString("showName"),
                    itemObj.optString("adItemPicUrl"),
                    itemObj.optString("jumpUrl")));
        }
        return new TagGroupItem(entries);
    }

    /**
     * 解析广告图片列表数据（adItemPicUrl / jumpUrl）
     *
     * @param jsonArray JSON 数组
     * @param maxCount  最大数量
     * @return 广告位数据
     */
    public static PairListItem parseAdBanners(JSONArray jsonArray, int maxCount) {
        ArrayList<PairListItem.PairEntry> list = new ArrayList<>();
        // Each entry pairs an image URL with its jump target, in array order.
        for (int i = 0; i < Math.min(jsonArray.length(), maxCount); i++) {
            JSONObject itemObj = jsonArray.optJSONObject(i);
            list.add(new PairListItem.PairEntry(itemObj.optString("adItemPicUrl"),
                    itemObj.optString("jumpUrl")));
        }
        return new PairListItem(list);
    }
}
