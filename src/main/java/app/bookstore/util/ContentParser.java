/*
 * Turns bookstore JSON into model objects and display text: relative "updated ago" strings, album
 * items, books, tag pairs and topics. Album parsing has a counting variant that adds one to a
 * caller-supplied AtomicInteger per image parsed. parseAlbumItem and parseAlbumItems pass no
 * counter. Bad or unsupported input usually yields null instead of an exception.
 */
package app.bookstore.util;

import android.text.TextUtils;

import com.dralaro.reader.read.model.bean.AdAlbumItemBean;
import com.dralaro.reader.ugc.ugcout.bean.TopicBean;
import com.dralaro.reader.world.bean.InsertAlbumBean;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import app.model.BookInfo;

import app.feed.TitleValueItem;
import app.feed.ViewTypes;

import org.json.JSONArray;
import org.json.JSONObject;

import app.ugc.UgcBeanParser;

/**
 * 书城内容解析工具类
 */
public class ContentParser {

    /**
     * Returns null when time is empty, when can24HoursLater is true, when parsing fails, or when
     * the gap is 30 days or more. For example, an update 90 minutes ago gives second = 5400,
     * minute = 90 and hour = 1, which produces "1" plus the hour-ago and update strings.
     */
    public static String formatRelativeTime(boolean can24HoursLater, String time) {
        if (TextUtils.isEmpty(time) || can24HoursLater) {
            return null;
        }
        /* 获取当前时间与上次时间的间隔：
          小于60分钟，显示几分钟前 更新，
          大于60分钟小于一天，显示几小时前 更新，
          大于1天小于30天，显示几天前 更新，
          小于1分钟显示几秒前更新*/
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        try {
            Date updateDate = dateFormat.parse(time);
            if (updateDate != null) {
                long updateMillis = updateDate.getTime();
                String result = null;
                // This is the elapsed time in whole seconds. A timestamp in the future gives a
                // negative value and lands in the seconds-ago branch.
                long second = (System.currentTimeMillis() - updateMillis) / 1000;
                if (second < 60) {
                    result = ResourceUtil.getString(R.string.few_second_ago);
                } else {
                    long minute = second / 60;
                    if (minute < 60) {
                        result = minute + ResourceUtil.getString(R.string.minute_ago);
                    } else {
                        long hour = minute / 60;
                        if (hour < 24) {
                            result = hour + ResourceUtil.getString(R.string.hour_ago);
                        } else {
                            // Whole days truncate. For example, 50 hours gives day = 2, and 720
                            // hours gives day = 30, which leaves result null.
                            long day = hour / 24;
                            if (day < 30) {
                                result = day + ResourceUtil.getString(R.string.day_ago);
                            }
                        }
                    }
                }
                // result is null only in the 30-days-or-more case. That case falls through to the
                // final null.
                if (result != null) {
                    return result + ResourceUtil.getString(R.string.update);
                }
            }
        } catch (Exception ignore) {

        }
        return null;
    }

    /**
     * {@link #parseAlbumItemCounting(JSONObject, AtomicInteger)}
     */
    public static InsertAlbumBean.AlbumItem parseAlbumItem(JSONObject obj) {
        return parseAlbumItemCounting(obj, null);
    }

    /**
     * picType 1 yields a single picture and picType 2 a picture list, while any other type returns
     * null. counter is touched only when non-null, and it rises by one per picture added.
     */
    public static InsertAlbumBean.AlbumItem parseAlbumItemCounting(JSONObject obj, AtomicInteger counter) {
        if (obj == null) {
            return null;
        }
        InsertAlbumBean.AlbumItem albumItem = new InsertAlbumBean.AlbumItem();
        albumItem.mId = obj.optInt("id");
        albumItem.mLikeNum = obj.optInt("likeNum");
        albumItem.mCommentNum = obj.optInt("barrageNum");
        albumItem.mAlbumDesc = obj.optString("picCaption");
        String albumImageKey = null;
        int mAlbumMode = obj.optInt("picType");

        switch (mAlbumMode) {
            case 1:
                albumItem.mItems = new AdAlbumItemBean[1];
                AdAlbumItemBean item = new AdAlbumItemBean(obj.optString("picUrl"), "", -1);
                albumItem.mItems[0] = item;
                albumImageKey = item.imageUrl;
                if (counter != null) counter.incrementAndGet();
                break;
            case 2:
                StringBuilder imageUrls = new StringBuilder();
                JSONArray picList = obj.optJSONArray("picList");
                if (picList != null && picList.length() > 0) {
                    albumItem.mItems = new AdAlbumItemBean[picList.length()];
                    // The loop walks picList backwards, so mItems holds the pictures in reverse
                    // JSON order. With three entries, JSON index 2 goes to slot 0 and index 0 to
                    // slot 2. The image key concatenates the URLs in that same reversed order,
                    // with no separator.
                    for (int i = picList.length() - 1; i >= 0; i--) {
                        JSONObject o = picList.optJSONObject(i);
                        String imageUrl = o.optString("picUrl");
                        albumItem.mItems[picList.length() - 1 - i] = new AdAlbumItemBean(imageUrl, "", o.optInt("vertical"));
                        imageUrls.append(imageUrl);
                        if (counter != null) counter.incrementAndGet();
                    }
                } else {
                    // A missing or empty picList discards the whole item. No picture is counted in
                    // that case.
                    return null;
                }
                albumImageKey = imageUrls.toString();
                break;
            default:
                return null;
        }
        albumItem.mImageKey = albumImageKey;
        return albumItem;
    }

    /**
     * obj must be non-null. isFinish == 1 drives both the status text and the finished flag.
     * resourceType defaults to 1 when absent. Only bgPicType 2 reads bgPicUrl and only bgPicType 3
     * reads bgSmallPicUrl, so other types leave both unset.
     */
    public static BookInfo parseBook(JSONObject obj) {
        BookInfo book = new BookInfo(
                obj.optInt("bid"),
                obj.optString("showName"),
                obj.optString("picUrl"),
                obj.optString("authorName"),
                obj.optString("levelTwoName"),
                obj.optInt("wordNum"),
                ResourceUtil.getString(obj.optInt("isFinish") == 1 ? R.string.book_state_finish : R.string.read_book_status_updating),
                obj.optString("description"),
                "", "",  ViewTypes.viewType25);
        book.setCornerMark(obj.optBoolean("isVipLevelBook"), obj.optString("cornerMarkUrl"));
        book.vipLevel = obj.optString("vipLevel");
        book.resourceType = obj.optInt("resourceType", 1);
        book.chapterNum = obj.optInt("chapterNum", 0);
        book.bgPicType = obj.optInt("bgPicType");
        if (book.bgPicType == 2) {
            book.bgPicUrl = obj.optString("bgPicUrl");
        } else if (book.bgPicType == 3) {
            book.bgSmallPicUrl = obj.optString("bgSmallPicUrl");
        }
        book.chapterUpdateTime = obj.optString("chapterUpdateTime");
        book.authorId = obj.optString("authorCid");
        book.finished = obj.optInt("isFinish") == 1;
        return book;
    }

    /**
     * Both strings are split on commas and paired by index, with the name first and the id second.
     * For example, "3,5" with "Romance,Fantasy" yields (Romance, 3) and (Fantasy, 5). Empty input
     * gives null, but mismatched counts give an empty list.
     */
    public static List<TitleValueItem> buildTagPairs(String ids, String names) {
        if (TextUtils.isEmpty(ids) || TextUtils.isEmpty(names))
            return null;
        List<TitleValueItem> mTagPairs = new ArrayList<>();
        String[] idArray = ids.split(",");
        String[] nameArray = names.split(",");
        if (idArray.length == nameArray.length) {
            for (int i = 0; i < nameArray.length; i++) {
                TitleValueItem tag = new TitleValueItem(nameArray[i], idArray[i]);
                mTagPairs.add(tag);
            }
        }
        return mTagPairs;
    }

    public static TopicBean parseTopic(JSONObject topicJson, JSONObject userJson) {
        return UgcBeanParser.parseTopic(topicJson, userJson);
    }

    /**
     * Returns null for a null or empty array. Otherwise entries that parse to null are skipped, so
     * the list may still be empty.
     */
    public static List<InsertAlbumBean.AlbumItem> parseAlbumItems(JSONArray list) {
        List<InsertAlbumBean.AlbumItem> albumItems = null;
        if (list != null && list.length() != 0) {
            albumItems = new ArrayList<>();
            for (int i = 0; i < list.length(); i++) {
                InsertAlbumBean.AlbumItem item = parseAlbumItem(list.optJSONObject(i));
                if (item != null) {
                    albumItems.add(item);
                }
            }
        }
        return albumItems;
    }

}
