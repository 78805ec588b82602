/*
 * Lays out, draws and hit-tests an author's post card under a chapter, whose rows may be split
 * across several page segments. layout() measures the text and, depending on the channel, a vote
 * view, a thanks list or an image, plus a bottom bar, and returns one offset per row. draw(start,
 * end) then paints rows start to end and stores the segment's total height in heights[end].
 * handleClick reads that height, so it only works for a range drawn earlier. Views are created
 * lazily and reused across layouts.
 */
package app.reader.chapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.dralaro.reader.read.ui.view.ChapterAuthorBottomLayout;
import com.dralaro.reader.read.ui.widget.SpreadTextView;
import com.dralaro.reader.widget.view.TicketThanksUserView;
import com.dralaro.reader.widget.view.TopicImageView;
import com.dralaro.reader.widget.view.VoteView;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import java.util.List;

import org.json.JSONObject;

import analytics.AnalyticsHelper;
import app.api.AppConstants;
import app.permission.AppRouter;
import app.reading.ItemGroup;
import app.reading.ReadingItem;
import app.reading.helper.ReadingUiHelper;
import app.ui.TextFormatter;
import reader.ad.ChapterUgcBackground;
import reader.ad.ChapterUgcManager;
import reader.ad.ReadConfig;
import reader.ad.ReadingUtil;
import reader.ad.SkinLoader;

/**
 * 作者说信息
 */
public class ChapterAuthorInfo {
    /**
     * The channel value picks the layout: vote and thank add their own rows, month_ticket gets no
     * bottom bar and no card click, and any other value is laid out as image-and-text.
     */
    public static final String CHANNEL_IMG_TXT = "img_txt"; //图文
    public static final String CHANNEL_VOTE = "vote";
    public static final String CHANNEL_THANK = "thank";
    public static final String CHANNEL_MONTH_TICKET = "month_ticket";

    public final int paddingH;
    public final int paddingV;
    public final int spacing;

    public int bookId;
    public int ticketCount;
    public int voteCount;

    public String channel; //多种渠道类型
    public String topicId; //动态Id
    public String authorId;
    public boolean expanded; //是否展开

    public ItemGroup voteData;
    public List<ReadingItem> items;
    public List<String> tags;

    /**
     * Row offsets from layout(): text lines first, then any vote, image or thanks rows; outside
     * month_ticket, the last row also carries the bottom bar height.
     */
    public int[] offsets;
    /**
     * Total drawn height of each segment, stored by draw() at the segment's end row and read by
     * handleClick(); it stays zero until drawn.
     */
    public int[] heights;

    public SpreadTextView contentView;
    public SpreadTextView extraContentView;
    public VoteView voteView;
    public TicketThanksUserView thanksView;
    public TicketThanksUserView thanksViewSecond;
    public TopicImageView imageView; //图文评论的图片
    public ChapterAuthorBottomLayout bottomLayout;

    public final Context context;

    public ChapterAuthorInfo(int bookId, Context context) {
        this.bookId = bookId;
        this.context = context;

        // Padding and spacing are fixed at construction and applied to each view when it is
        // created.
        paddingH = AppConstants.PADDING_H;
        paddingV = AppConstants.DP_4;
        spacing = ResourceUtil.getDimen(R.dimen.dp_14);
    }

    @SuppressWarnings("ConstantConditions")
    private boolean isValidPosition(int start, int end) {
        // A range is usable only after layout() has filled offsets and heights and the content
        // views exist; end may run past the last row, and callers clamp it.
        return !(offsets == null || heights == null || contentView == null || extraContentView == null)
                && !(start < 0 || start >= offsets.length || end < start);
    }

    private void ensureBottomLayout() {
        if (bottomLayout == null) {
            bottomLayout = new ChapterAuthorBottomLayout(context);
            bottomLayout.setPadding(paddingH, 0, paddingH, spacing);
        }
    }

    private void ensureImageView() {
        if (imageView == null) {
            imageView = new TopicImageView(context);
            imageView.setPadding(paddingH, paddingV, paddingH, paddingV);
            // Night mode is set only at creation; applyTheme() keeps it current afterwards.
            if (ReadingUiHelper.isNightMode()) {
                imageView.setNightMode(true);
            }
        }
    }

    private void ensureContentViews() {
        if (contentView == null) {
            contentView = new SpreadTextView(context);
            contentView.setPadding(paddingH, paddingV, paddingH, paddingV);

            extraContentView = new SpreadTextView(context);
            extraContentView.setPadding(paddingH, paddingV, paddingH, paddingV);
        }
    }

    private void ensureThanksViews() {
        if (thanksView == null) {
            thanksView = new TicketThanksUserView(context);
            thanksView.setPadding(paddingH, paddingV, paddingH, paddingV);

            thanksViewSecond = new TicketThanksUserView(context);
            thanksViewSecond.setPadding(paddingH, paddingV, paddingH, paddingV);

            if (ReadingUiHelper.isNightMode()) {
                thanksView.setNightMode(true);
                thanksViewSecond.setNightMode(true);
            }
        }
    }

    private void ensureVoteView() {
        if (voteView == null) {
            voteView = new VoteView(context);
            voteView.setPadding(paddingH, paddingV, paddingH, paddingV);
            if (ReadingUiHelper.isNightMode()) {
                voteView.setNightMode(true);
            }
        }
    }

    private void reportClick(int chapterId, String clickPosition) {
        String elementType;
        // Maps the channel to the analytics label; month_ticket and any unlisted channel report
        // 未知.
        if (TextUtils.equals(CHANNEL_VOTE, channel)) {
            elementType = "投票";
        } else if (TextUtils.equals(CHANNEL_THANK, channel)) {
            elementType = "感谢函";
        } else if (TextUtils.equals(CHANNEL_IMG_TXT, channel)) {
            elementType = "图文";
        } else {
            elementType = "未知";
        }
        AnalyticsHelper.track("bookRead_AuthorContentClick",
                "bookId", String.valueOf(bookId),
                "chapterId", String.valueOf(chapterId),
                "topicId", topicId,
                "elementType", elementType,
                "clickPosition", clickPosition);
    }

    /**
     * 重置
     */
    private void reset() {
        // Clearing topicId and authorId makes hasData() false; with offsets also null, a
        // non-forced layout() then returns (false, null) without measuring.
        topicId = null;
        authorId = null;
        voteData = null;
        items = null;
        tags = null;
        offsets = null;
    }

    private void applyTheme() {
        boolean nightMode = ReadConfig.isNightMode();
        // The other views are updated only when the content view exists and its setNightMode
        // returns true; otherwise all of them are skipped.
        if (contentView == null || !contentView.setNightMode(nightMode)) {
            return;
        }

        extraContentView.setNightMode(nightMode);
        if (voteView != null) {
            voteView.setNightMode(nightMode);
        }

        if (thanksView != null) {
            thanksView.setNightMode(nightMode);
        }

        if (thanksViewSecond != null) {
            thanksViewSecond.setNightMode(nightMode);
        }

        if (imageView != null) {
            imageView.setNightMode(nightMode);
        }

        if (bottomLayout != null) {
            bottomLayout.setNightMode(nightMode);
        }
    }

    /**
     * @param width       需要布局的宽度
     * @param forceLayout 是否强制重新布局
     * @param challengeH  每行偏移附加的高度
     * @return 是否重新布局及各行偏移
     */
    public Pair<Boolean, int[]> layout(int width, boolean forceLayout, int challengeH) {
        // The cached result is reused unless forced, or unless data and offsets disagree, for
        // example when data arrived but offsets are null, or data was cleared while offsets
        // remain.
        if (!forceLayout && (hasData() && offsets != null || !hasData() && offsets == null)) {
            return Pair.create(false, offsets);
        }

        offsets = null;
        heights = null;
        if (hasData()) {
            ensureContentViews();

            // Both text views are laid out the same way; contentView serves the first segment and
            // extraContentView the later ones, so each keeps its own selection.
            ReadingUtil.measureAndLayout(contentView, width, 1);
            ReadingUtil.measureAndLayout(extraContentView, width, 1);
            int[] lineOffsets = contentView.getLineTops();
            int lineCount = lineOffsets.length;

            if (TextUtils.equals(CHANNEL_MONTH_TICKET, channel)) { //月票情况
                offsets = new int[lineCount];
            } else {
                ensureBottomLayout();
                // The bottom bar is measured first because each of the three branches below adds
                // its height to the last row.
                ReadingUtil.measureAndLayout(bottomLayout, width, bottomLayout.getDesiredHeight());
                if (TextUtils.equals(CHANNEL_VOTE, channel)) { //投票
                    ensureVoteView();
                    ReadingUtil.measureAndLayout(voteView, width, voteView.getContentHeight());
                    offsets = new int[lineCount + 1]; //多了一行投票
                    for (int i = 0; i < lineCount; i++) {
                        offsets[i] = lineOffsets[i] + challengeH;
                    }

                    // Example: line tops 0, 40, 80 with challengeH 10 give 10, 50, 90; a 200-high
                    // vote view and a 60-high bottom bar then make row 3 equal 350. This needs at
                    // least one text line.
                    offsets[lineCount] = offsets[lineCount - 1] + voteView.getHeight() + bottomLayout.getHeight();
                } else if (TextUtils.equals(CHANNEL_THANK, channel)) { //送感谢
                    ensureThanksViews();
                    // Both thanks views are measured to the same height, the content height of the
                    // first view.
                    int height = thanksView.measureContentHeight();
                    ReadingUtil.measureAndLayout(thanksView, width, height);
                    ReadingUtil.measureAndLayout(thanksViewSecond, width, height);

                    int[] thankOffsets = thanksView.getItemPositions();
                    offsets = new int[lineCount + thankOffsets.length];
                    for (int i = 0; i < lineCount; i++) {
                        offsets[i] = lineOffsets[i] + challengeH;
                    }
                    int lineHeight = offsets[lineCount - 1];
                    // Thanks rows start at the last line's offset plus each item position.
                    // Example: offsets 10, 50 with item positions 0, 70, 140 and a 60-high bottom
                    // bar give 10, 50, 50, 120, 250.
                    for (int i = lineCount; i < offsets.length; i++) {
                        offsets[i] = lineHeight + thankOffsets[i - lineCount];
                        if (i == (offsets.length - 1)) {
                            offsets[i] += bottomLayout.getHeight();
                        }
                    }
                } else { //默认图文
                    // The image row appears only when tags is non-empty; without it, the bottom
                    // bar height is added to the last text line.
                    boolean showImage = tags != null && tags.size() > 0;
                    offsets = new int[lineCount + (showImage ? 1 : 0)];
                    for (int i = 0; i < lineCount; i++) {
                        offsets[i] = lineOffsets[i] + challengeH;
                    }
                    if (showImage) { //图文评论
                        ensureImageView();
                        int height = imageView.measureContentHeight(width);
                        ReadingUtil.measureAndLayout(imageView, width, height);
                        offsets[lineCount] = offsets[lineCount - 1] + height + bottomLayout.getHeight();
                    } else {
                        offsets[lineCount - 1] += bottomLayout.getHeight();
                    }
                }
            }
            // heights has the same length as offsets and stays zero until draw() fills each
            // segment's end entry.
            heights = new int[offsets.length];
        }
        // Returns true whenever layout ran, with null offsets when there is no data.
        return Pair.create(true, offsets);
    }

    public void toggleExpanded() {
        expanded = !expanded;
        // Expanding adds one to voteCount; collapsing subtracts one but never goes below zero, so
        // a count of 0 stays 0.
        if (expanded) { //展开+1
            voteCount++;
        } else {
            voteCount = Math.max(0, voteCount - 1);
        }
    }

    @SuppressWarnings("ConstantConditions")
    public boolean draw(Canvas canvas, ChapterUgcBackground background, @NonNull View parentView, int start, int end) {
        if (!isValidPosition(start, end)) {
            return false;
        }

        applyTheme();

        // start 0 is the first segment: it begins with parentView's height and draws parentView;
        // later segments begin with background.padding instead.
        boolean firstDraw = start == 0;
        int height = firstDraw ? parentView.getHeight() : background.padding;

        int lineCount = contentView.getLineCount();
        boolean showContent = start < lineCount;
        if (showContent) {
            // The text shows lines from start up to end or the last text line, whichever is
            // smaller.
            SpreadTextView textView = start > 0 ? extraContentView : contentView;
            textView.setSelection(start, Math.min(end, lineCount - 1));
            height += textView.getContentHeight();
        }

        boolean showVote = false;
        boolean showImage = false;
        boolean showThanks = false;
        boolean showThanksSecond = false;
        // The vote view and the image are drawn whole once the range reaches past the text; thanks
        // rows are turned into item indexes by subtracting lineCount.
        if (end >= lineCount) { //文本之后的内容
            if (TextUtils.equals(CHANNEL_VOTE, channel)) {
                height += voteView == null ? 0 : voteView.getHeight();
                showVote = true;
            } else if (TextUtils.equals(CHANNEL_IMG_TXT, channel)) {
                height += imageView == null ? 0 : imageView.getHeight();
                showImage = true;
            } else if (TextUtils.equals(CHANNEL_THANK, channel)) { //感谢
                int thankCount = thanksView != null ? thanksView.getItemCount() : 0;
                if (thankCount > 0) {
                    // Example: with 2 text lines, draw(3, 4) gives first 1, so thanksViewSecond
                    // shows items 1 to 2; draw(0, 3) uses thanksView for items 0 to 1.
                    int first = Math.max(0, start - lineCount);
                    TicketThanksUserView targetView;
                    if (first > 0) {
                        showThanksSecond = true;
                        targetView = thanksViewSecond;
                    } else {
                        showThanks = true;
                        targetView = thanksView;
                    }
                    targetView.setRange(first, Math.min(thankCount - 1, end - lineCount));
                    height += targetView.measureContentHeight();
                }
            }
        }

        boolean showBottom = false;
        // The last segment is clamped to the final row and gets the bottom bar, except for
        // month_ticket; other segments end with background padding.
        if (end >= offsets.length - 1) {
            end = offsets.length - 1;
            if (!TextUtils.equals(CHANNEL_MONTH_TICKET, channel)) {
                height += bottomLayout == null ? 0 : bottomLayout.getHeight();
                showBottom = true;
            }
        } else {
            height += background.padding;
        }
        heights[end] = height;

        // The background covers the whole computed height and is chosen by whether this is the
        // first segment and whether the bottom bar shows.
        Drawable drawable = background.getDrawable(firstDraw, showBottom);
        drawable.setBounds(0, 0, parentView.getWidth(), height);
        drawable.draw(canvas);

        // Each part is drawn at the canvas origin and the canvas is then moved down by its height,
        // so the canvas is left translated; callers that need the original position must save and
        // restore it.
        if (firstDraw) {
            parentView.draw(canvas);
            canvas.translate(0, parentView.getHeight());
        } else {
            canvas.translate(0, background.padding);
        }

        if (showContent) {
            SpreadTextView textView = start > 0 ? extraContentView : contentView;
            textView.draw(canvas);
            canvas.translate(0, textView.getContentHeight());
        }

        if (showVote) {
            if (voteView != null) {
                voteView.draw(canvas);
                canvas.translate(0, voteView.getHeight());
            }
        }

        if (showImage) {
            if (imageView != null) {
                imageView.draw(canvas);
                canvas.translate(0, imageView.getHeight());
            }
        }

        if (showThanks) {
            if (thanksView != null) {
                thanksView.draw(canvas);
                canvas.translate(0, thanksView.measureContentHeight());
            }
        }

        if (showThanksSecond) {
            if (thanksViewSecond != null) {
                thanksViewSecond.draw(canvas);
                canvas.translate(0, thanksViewSecond.measureContentHeight());
            }
        }

        if (showBottom) {
            if (bottomLayout != null) {
                bottomLayout.draw(canvas);
                canvas.translate(0, bottomLayout.getHeight());
            }
        }
        return true;
    }

    public String getTicketText() {
        // Returns null when there are no tickets; getVoteText does the same when there are no
        // votes.
        return ticketCount > 0 ? TextFormatter.formatBadgeLabel(ticketCount) : null;
    }

    public String getVoteText() {
        return voteCount > 0 ? TextFormatter.formatCountCapped(voteCount) : null;
    }

    @Override
    public String toString() {
        return "ChapterAuthorInfo{" +
                "mTopicId=" + topicId +
                ", mChannel=" + channel +
                '}';
    }

    public boolean isExpanded() {
        return expanded;
    }

    public String getTopicId() {
        return topicId;
    }

    public boolean hasData() {
        // Both topic and author ids must be non-empty; layout() and its caching rely on this.
        return !TextUtils.isEmpty(topicId) && !TextUtils.isEmpty(authorId);
    }

    @SuppressWarnings("ConstantConditions")
    public boolean handleClick(int chapterId, int start, int end, int challengeH, MotionEvent ev, ChapterUgcManager.Listener listener, @NonNull int[] point, SkinLoader loader) {
        if (!isValidPosition(start, end)) {
            return false;
        }

        // point is both input and output: its y is moved below this segment's height, and also
        // below challengeH on the last segment, even when the tap misses.
        if (end >= offsets.length - 1) {
            end = offsets.length - 1;
        }
        int height = heights[end];
        int x = point[0];
        int y = point[1];
        point[1] -= height;
        if (end == offsets.length - 1) {
            point[1] -= challengeH;
        }
        // Taps at or below the segment's height miss; before draw() has run for this end,
        // heights[end] is 0, so any y of 0 or more misses.
        if (y >= height) {
            return false;
        }

        // Parts are tested from the bottom up: baseHeight sums the heights of the parts tested so
        // far, so y - (height - baseHeight) is the tap's y within the current part.
        int baseHeight = 0;
        //是否点击区域在底部按钮
        if (end == offsets.length - 1 && bottomLayout != null) {
            baseHeight += bottomLayout.getHeight();
            if (bottomLayout.isHit(listener, x, y - (height - baseHeight))) {
                return true;
            }
        }

        int lineCount = contentView.getLineCount();
        if (end >= lineCount) { //文本之后的投票、图片、感谢用户
            if (TextUtils.equals(CHANNEL_VOTE, channel) && voteView != null) {
                baseHeight += voteView.getHeight();
                if (voteView.handleClick(x, y - (height - baseHeight))) {
                    reportClick(chapterId, "选项");
                    return true;
                }
            } else if (TextUtils.equals(CHANNEL_IMG_TXT, channel) && imageView != null) {
                baseHeight += imageView.getHeight();
                if (imageView.handleItemClick(x, y - (height - baseHeight), (int) ev.getRawX(), (int) ev.getRawY(), true)) {
                    reportClick(chapterId, "图片");
                    return true;
                }
            } else if (TextUtils.equals(CHANNEL_THANK, channel)) {
                if (thanksView != null && thanksView.getItemCount() > 0) {
                    int first = Math.max(0, start - lineCount);
                    // Picks the same thanks view that draw() used for this start.
                    TicketThanksUserView target = first > 0 ? thanksViewSecond : thanksView;
                    baseHeight += target.measureContentHeight();
                    if (target.handleClick(x, y - (height - baseHeight))) {
                        reportClick(chapterId, "用户");
                        return true;
                    }
                }
            }
        }

        // 先检测链接,后检测整个作者说区域
        if (start < lineCount) {
            SpreadTextView textView = start > 0 ? extraContentView : contentView;
            // The text's top lies a further linkHeight above the parts already counted.
            int linkHeight = textView.getContentHeight();
            if (textView.hitLink(x, y - (height - baseHeight - linkHeight))) {
                reportClick(chapterId, "链接");
                return true;
            }
        }
        // Month ticket cards react only to links; any other tap opens the post detail after
        // reporting a card click.
        if (TextUtils.equals(CHANNEL_MONTH_TICKET, channel)) {
            return false;
        }
        reportClick(chapterId, "卡片");
        AppRouter.openReadDynamicDetail(bookId, chapterId, topicId, loader);
        return true;
    }

    public void updateVoteData(int chapterId, int[] ids, ChapterUgcManager.Listener listener) {
        // ids holds the selected index first, then one kind per vote item, so 3 items need 4 ids;
        // any other length is ignored.
        if (voteData == null || voteData.items == null || ids == null || ids.length != voteData.items.size() + 1) {
            return;
        }
        voteData.expanded = true;
        voteData.selectedIndex = ids[0];
        for (int i = 1; i < ids.length; i++) {
            voteData.items.get(i - 1).kind = ids[i];
        }
        if (listener != null) {
            listener.onDataChanged(chapterId, false);
        }
    }

    public String update(@NonNull JSONObject jsonObject, ChapterUgcManager.Listener listener) {
        reset();
        jsonObject.optJSONObject("authorDynamic");
        return null;
    }
}
