/*
 * Holds the aggregated user comments for one chapter. update turns a hot-comment JSON object into
 * a total count and a list of items, and each item gets its own layout view built from the shared
 * context. checkItemIds keeps the last screen height as a one-element array, and update clears it
 * so the next check reports a change.
 */
package app.reader.chapter;

import android.content.Context;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.dralaro.reader.read.ui.view.ChapterUgcItemLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import app.reading.helper.CommentFace;
import account.VipUtil;
import app.ugc.UgcBeanParser;

/**
 * 章节的聚合Ugc信息
 */
public class ChapterUgcInfo {
    public final Context context;
    public List<ChapterUgcItem> items;

    /**
     * ugc总数
     */
    public int ugcCount;

    /**
     * 是否催更过
     */
    public boolean hasCommitUrge;

    public int currentIndex;

    /**
     * One-element array holding the screen height from the last checkItemIds call; null after
     * construction or update, which makes the next check report a change.
     */
    public int[] lastItemIds;

    public ChapterUgcInfo(Context context) {
        this.context = context;
        resetState();
    }

    private void resetState() {
        currentIndex = -1;
        hasCommitUrge = false;
    }

    /**
     * Of the parameters, only isNightMode and screenHeight affect the result. For example, a first
     * call with height 1920 returns (true, [1920]); a repeat in day mode with 1920 returns (false,
     * the same array); in night mode a new array is always made and true returned.
     */
    public Pair<Boolean, int[]> checkItemIds(int fontIndex, boolean isNightMode, boolean isLand, int secondPaddingBottom, int paddingBottom, int lineSpace, int screenHeight) {
        // 未强制刷新且参数未变化时, 复用上次结果
        if (!isNightMode && lastItemIds != null && lastItemIds.length == 1 && lastItemIds[0] == screenHeight) {
            return Pair.create(false, lastItemIds);
        }
        int[] temp = new int[]{screenHeight};
        lastItemIds = temp;
        return Pair.create(true, temp);
    }

    @Override
    public String toString() {
        String itemListStr = "";
        if (items != null) {
            for (ChapterUgcItem item : items) {
                itemListStr += item.topicId + ", ";
            }
        }
        return "ChapterUgcInfo{"
                + "mUgcCount=" + ugcCount
                + ", mHasCommitUrge=" + hasCommitUrge
                + ", mItemLst=" + itemListStr
                + '}';
    }

    /**
     * The count adds each face name's value under aggData to "total", and missing keys add 0. For
     * example, total 10 with two face counts of 3 and 2 gives 15.
     */
    public void update(@NonNull JSONObject hotComment) {
        lastItemIds = null;
        ugcCount = hotComment.optInt("total");

        JSONObject aggData = hotComment.optJSONObject("aggData");
        if (aggData != null) {
            for (int i = 0; i < CommentFace.faceNames.length; i++) {
                ugcCount = ugcCount + aggData.optInt(CommentFace.faceNames[i]);
            }
        }

        // ugc item
        JSONArray lst = hotComment.optJSONArray("topicList");
        // items becomes null, not an empty list, when topicList is missing or empty, so readers
        // must check for null.
        items = null;
        if (lst != null && lst.length() > 0) {
            items = new ArrayList<>();
            for (int i = 0, count = lst.length(); i < count; i++) {
                JSONObject jsonObject = lst.optJSONObject(i);
                // Each update builds new items and new layout views, and the old list and its
                // views are dropped.
                ChapterUgcItem item = new ChapterUgcItem(context);
                item.topicId = jsonObject.optString("topicID");
                String nick = jsonObject.optString("nick");
                item.author = VipUtil.getDisplayName(jsonObject.optString("userName"), nick);
                item.content = jsonObject.optString("content");
                item.likeCount = jsonObject.optInt("likeNum");
                JSONObject extern = jsonObject.optJSONObject("extern");
                // Attitude is -1 when extern is absent or has no attitude_label.
                item.attitude = (extern != null) ? extern.optInt("attitude_label", -1) : -1;
                // The liked state comes from a lookup by topic id, not from the JSON.
                item.hasLiked = UgcBeanParser.isTopicLiked(item.topicId);

                items.add(item);
            }
        }
    }

    public static class ChapterUgcItem {
        public ChapterUgcItemLayout itemLayout;
        public String topicId;
        public String author;
        public String content;
        public int likeCount;
        public int attitude;
        public boolean hasLiked;

        public ChapterUgcItem(Context context) {
            itemLayout = new ChapterUgcItemLayout(context);
        }
    }
}
