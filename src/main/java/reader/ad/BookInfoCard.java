package reader.ad;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Pair;

import com.dralaro.utils.BarUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

import app.api.AppConstants;
import app.bookinfo.TextMeasureUtil;

import app.permission.AppRouter;
import app.ui.NumberParser;
import app.ui.TextFormatter;
import app.reader.chapter.BookInfo;
import app.permission.ToastUtil;

/**
 * All state lives in public mutable fields shared between layoutContent, draw and handleClick.
 * Layout values and hit rectangles hold their last written coordinates until the next layout or
 * draw overwrites them.
 */
public class BookInfoCard {
    /**
     * Baseline of the author line, set by layoutContent just below the title. draw also uses it as
     * the starting point of its running y value.
     */
    public float authorY;
    public int secondaryTextColor;
    /**
     * Derived in layoutContent as the author baseline plus the text descent, statsGap and the text
     * ascent height.
     */
    public float statsBaselineY;
    public int accentColor;
    public float footerY;
    /**
     * Baseline of the bottom "all rights reserved" line, measured up from the page bottom.
     */
    public float copyrightY;
    /**
     * The arrow bitmaps are tinted vector drawables and are rebuilt in applyNightMode. The star
     * bitmaps are created only once in initResources, so their colors do not follow night mode.
     */
    public Bitmap arrowRightBitmap;
    public Bitmap arrowDownBitmap;
    public Bitmap starOnBitmap;
    public Bitmap starOffBitmap;
    /**
     * Vertical distance from the rank number's baseline to the centre of the arrow drawn after the
     * rank name.
     */
    public int rankArrowOffset;
    public int starSize;
    public int primaryTextColor;
    public int width;
    public int height;
    /**
     * Null until setBookInfo is called. While it is null, layoutContent does nothing and draw
     * returns without drawing.
     */
    public BookInfo bookInfo;
    /**
     * Rounded background of the stats row. It is also the hit area for the rank link, but
     * handleClick accepts only its left three eighths.
     */
    public RectF statsRect;
    /**
     * Hit area of the intro. handleClick honours it only while introExpand is true.
     */
    public RectF introRect;
    /**
     * Header row of the hot comments section, spanning HEADER_HEIGHT from the section top.
     */
    public RectF commentsRect;
    /**
     * Hit areas of the three comments. Each top is the comment's top, and each bottom is set to
     * the baseline of the label next to its stars.
     */
    public RectF strongRect1;
    public RectF strongRect2;
    public RectF strongRect3;
    /**
     * Hit areas of the first five tags, filled in tag order by draw and mapped back to the same
     * index of labelNames and labelIds in handleClick.
     */
    public RectF tagRect1;
    public boolean nightMode;
    public RectF tagRect2;
    /**
     * Drawn over the cover and avatar images in night mode. It is drawn inside the clipping
     * layers, so it only darkens the image pixels.
     */
    public int nightMaskColor;
    public RectF tagRect3;
    /**
     * Loaded once on the first applyNightMode call. Each later mode change only replaces its
     * SRC_IN colour filter.
     */
    public Drawable frameDrawable;
    public RectF tagRect4;
    public float coverRadius;
    public RectF tagRect5;
    /**
     * The avatar corner radius equals ICON_SIZE, while the cover uses the smaller DP_4.
     */
    public float commentCoverRadius;
    /**
     * Set in layoutContent, horizontally centred and sized from bookInfo.coverWidth and
     * coverHeight.
     */
    public RectF coverRect;
    public Paint coverStrokePaint;
    /**
     * Set to the full bitmap bounds before drawing, so the whole cover image is scaled into
     * coverRect.
     */
    public Rect coverSrcRect;
    public Paint coverPaint;
    /**
     * Reused for each of the three avatars. Each comment block overwrites it before drawing.
     */
    public RectF commentCoverRect;
    public Paint commentCoverStrokePaint;
    public Rect commentCoverSrcRect;
    public Paint commentCoverPaint;
    public float centerX;
    public Paint titlePaint;
    /**
     * Each pair holds a line of text and its baseline y. The lines are drawn centred at centerX.
     */
    public List<Pair<String, Float>> titleLines;
    /**
     * Rebuilt on every draw. In the truncation path it is replaced by a subList view of the
     * measured lines.
     */
    public List<Pair<String, Float>> introLines;
    public List<Pair<String, Float>> commentLines1;
    public List<Pair<String, Float>> commentLines2;
    public List<Pair<String, Float>> commentLines3;
    /**
     * Shared by all non-title text and by several fills, so its size, alignment, colour and
     * typeface carry over between sections. draw sets each of these before using it.
     */
    public Paint textPaint;
    public int bodyTextColor;
    /**
     * Mask and image paints work in pairs. The mask paint draws a rounded rect into one layer, and
     * the SRC_IN image paint composites a second layer so that image pixels survive only where the
     * mask was drawn.
     */
    public final Paint coverMaskPaint = new Paint();
    public final Paint coverImagePaint = new Paint();
    public final Paint commentMaskPaint = new Paint();
    public final Paint commentImagePaint = new Paint();
    /**
     * Scratch rectangle reused for the rank arrow, the intro arrow, the comments arrow and every
     * star. Its value from one use is meaningless to the next.
     */
    public final RectF iconRect = new RectF(0.0F, 0.0F, 0.0F, 0.0F);
    public Path path = new Path();
    // true when the intro had to be cut off and can be opened in full
    public boolean introExpand = false;

    /**
     * Loads bitmaps, paints and colours for the current night mode. Layout waits until both
     * setSize and setBookInfo have supplied non-zero dimensions and a book.
     */
    public BookInfoCard() {
        initResources();
    }

    /**
     * Fills a full-width strip DIVIDER_HEIGHT tall starting at top. It uses textPaint, so that
     * paint keeps the changed colour afterwards.
     */
    private void drawDebugLine(Canvas canvas, float top) {
        RectF line = new RectF();
        line.left = 0.0F;
        line.right = width;
        line.top = top;
        line.bottom = top + AppConstants.DIVIDER_HEIGHT;
        textPaint.setColor(-65536);
        canvas.drawRect(line, textPaint);
    }

    /**
     * The order matters here. All paints must exist before applyNightMode runs, because it sets
     * their colours. The arrow bitmaps built first are replaced by applyNightMode using the
     * mode-specific tint.
     */
    private void initResources() {
        path = new Path();
        arrowDownBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(com.brinotro.reader.R.drawable.ic_arrow_down,
                ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Text_80)));
        arrowRightBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(com.brinotro.reader.R.drawable.ic_arrow_right,
                ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_Text_80)));
        starOnBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(com.brinotro.reader.R.drawable.ic_star,
                ResourceUtil.getColor(com.brinotro.reader.R.color.BranColor_Main_D)));
        starOffBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(com.brinotro.reader.R.drawable.ic_star,
                ResourceUtil.getColor(com.brinotro.reader.R.color.color_1f000000)));
        // Both sizes are read as pixel dimensions from resources.
        rankArrowOffset = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_15);
        starSize = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_14);
        nightMaskColor = ResourceUtil.getColor(com.brinotro.reader.R.color.Reading_NightImgMas);
        coverRadius = AppConstants.DP_4;
        commentCoverRadius = AppConstants.ICON_SIZE;
        coverImagePaint.setAntiAlias(true);
        // SRC_IN on the layer paint keeps the cover only where the rounded mask drawn beneath it
        // has alpha.
        coverImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        coverMaskPaint.setAntiAlias(true);
        coverSrcRect = new Rect();
        coverRect = new RectF();
        coverPaint = new Paint();
        coverPaint.setAntiAlias(true);
        coverStrokePaint = new Paint();
        coverStrokePaint.setAntiAlias(true);
        coverStrokePaint.setStyle(Paint.Style.STROKE);
        // The cover outline uses the divider line thickness, stroked on top of either the image or
        // the placeholder.
        coverStrokePaint.setStrokeWidth(ResourceUtil.getDimen(com.brinotro.reader.R.dimen.divider_line));
        commentImagePaint.setAntiAlias(true);
        commentImagePaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        commentMaskPaint.setAntiAlias(true);
        commentCoverSrcRect = new Rect();
        commentCoverRect = new RectF();
        commentCoverPaint = new Paint();
        commentCoverPaint.setAntiAlias(true);
        commentCoverStrokePaint = new Paint();
        commentCoverStrokePaint.setAntiAlias(true);
        commentCoverStrokePaint.setStyle(Paint.Style.STROKE);
        commentCoverStrokePaint.setStrokeWidth(ResourceUtil.getDimen(com.brinotro.reader.R.dimen.divider_line));
        titlePaint = new Paint();
        titlePaint.setAntiAlias(true);
        titlePaint.setFakeBoldText(true);
        // Centre alignment means each title line's x is centerX rather than a left edge.
        titlePaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_1);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titleLines = new ArrayList<>();
        introLines = new ArrayList<>();
        commentLines1 = new ArrayList<>();
        commentLines2 = new ArrayList<>();
        commentLines3 = new ArrayList<>();
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        // Forced, because nightMode starts false. Without force, a day-mode start would return
        // early and leave every colour unset.
        applyNightMode(ReadConfig.isNightMode(), true);
        statsRect = new RectF();
        introRect = new RectF();
        commentsRect = new RectF();
        strongRect1 = new RectF();
        strongRect2 = new RectF();
        strongRect3 = new RectF();
        tagRect1 = new RectF();
        tagRect2 = new RectF();
        tagRect3 = new RectF();
        tagRect4 = new RectF();
        tagRect5 = new RectF();
    }

    /**
     * Returns early when the mode is unchanged, unless force is set. Otherwise it recomputes every
     * mode-dependent colour, rebuilds both arrow bitmaps with the matching text tint, and retints
     * the frame. The new colours are read by the next draw.
     */
    private void applyNightMode(boolean night, boolean force) {
        if (!force && nightMode == night) {
            return;
        }
        nightMode = night;
        primaryTextColor = ResourceUtil.getColor(night ? com.brinotro.reader.R.color.Reading_Text_80_night
                : com.brinotro.reader.R.color.Reading_Text_80);
        arrowDownBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(com.brinotro.reader.R.drawable.ic_arrow_down,
                ResourceUtil.getColor(night ? com.brinotro.reader.R.color.Reading_Text_80_night
                : com.brinotro.reader.R.color.Reading_Text_80)));
        // The condition is inverted compared with the line above, but it picks the same resource
        // for each mode: night text for night, day text for day.
        arrowRightBitmap = ImageUtil.drawableToBitmap(ImageUtil.getVectorDrawable(com.brinotro.reader.R.drawable.ic_arrow_right,
                ResourceUtil.getColor(!night ? com.brinotro.reader.R.color.Reading_Text_80
                : com.brinotro.reader.R.color.Reading_Text_80_night)));
        coverPaint.setColor(ResourceUtil.getColor(night ? com.brinotro.reader.R.color.Reading_Bg_FloatContentCard_Light_night
                : com.brinotro.reader.R.color.Reading_Bg_FloatContentCard_Light));
        coverStrokePaint.setColor(ResourceUtil.getColor(night ? com.brinotro.reader.R.color.DividedLine_night
                : com.brinotro.reader.R.color.DividedLine));
        // The avatar placeholder and outline copy the cover colours, so both stay in step in
        // either mode.
        commentCoverPaint.setColor(coverPaint.getColor());
        commentCoverStrokePaint.setColor(coverStrokePaint.getColor());
        titlePaint.setColor(primaryTextColor);
        bodyTextColor = ResourceUtil.getColor(night ? com.brinotro.reader.R.color.Reading_Text_60_night
                : com.brinotro.reader.R.color.Reading_Text_60);
        secondaryTextColor = ResourceUtil.getColor(night ? com.brinotro.reader.R.color.Reading_Text_40_night
                : com.brinotro.reader.R.color.Reading_Text_40);
        accentColor = primaryTextColor;
        int frameColor = ResourceUtil.getColor(night ? com.brinotro.reader.R.color.Reading_Text_16_night
                : com.brinotro.reader.R.color.Reading_Text_16);
        // The drawable is fetched only when still null. Repeated mode switches reuse the same
        // instance and only change its filter.
        if (frameDrawable == null) {
            frameDrawable = ResourceUtil.getDrawable(com.brinotro.reader.R.drawable.reading_header_frame);
        }
        frameDrawable.setColorFilter(frameColor, PorterDuff.Mode.SRC_IN);
    }

    /**
     * Runs only when width, height and bookInfo are all set, so either setSize or setBookInfo may
     * come first. It computes the positions that do not depend on optional content; draw handles
     * the rest.
     */
    private void layoutContent() {
        if (width > 0 && height > 0 && bookInfo != null) {
            int lineSpacing = AppConstants.LINE_SPACING;
            int edgeMargin = AppConstants.MARGIN_MEDIUM;
            ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_26);
            int topOffset = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_32);
            ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_39);
            int statsGap = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_42);
            int titleSideSpace = ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_46);
            ResourceUtil.getDimen(com.brinotro.reader.R.dimen.dp_48);
            centerX = width / 2.0F;
            // The frame and all content start below the status bar, so the page top is
            // statusBarHeight rather than 0.
            int statusBarHeight = BarUtil.getStatusBarHeight();
            frameDrawable.setBounds(edgeMargin, statusBarHeight, width - edgeMargin, height);
            int coverTop = statusBarHeight + topOffset + edgeMargin;
            float coverLeft;
            // Centres the cover when it fits. For example, width 1080 and coverWidth 300 give
            // coverLeft 390. A cover wider than the page is pinned to x 0.
            if (width > bookInfo.coverWidth) {
                coverLeft = (width - bookInfo.coverWidth) / 2.0F;
            } else {
                coverLeft = 0.0F;
            }
            coverRect.set(coverLeft, coverTop, bookInfo.coverWidth + coverLeft, coverTop + bookInfo.coverHeight);
            int sidePadding = titleSideSpace + edgeMargin;
            // Side margins are dropped on narrow pages. For example, with sidePadding 100, width
            // 280 is under 300, so titleWidth is 280. Width 1080 keeps the margin and gives
            // titleWidth 880.
            int titleMargin = width < sidePadding * 3 ? 0 : sidePadding;
            int titleWidth = width - titleMargin * 2;
            int titleTopGap = AppConstants.ROW_HEIGHT;
            Paint.FontMetrics fontMetrics = titlePaint.getFontMetrics();
            float descent = fontMetrics.descent;
            float ascent = fontMetrics.ascent;
            float lineHeight = descent - ascent;
            // Ascent is negative, so subtracting it moves the baseline down. The glyph tops then
            // sit exactly titleTopGap below the cover.
            float baseline = coverRect.bottom + titleTopGap - ascent;
            String name = bookInfo.showName;
            titleLines.clear();
            // the title takes at most three lines
            while (true) {
                // breakText counts the characters of name that fit in titleWidth, measuring
                // forward. If it returns 0, name does not shrink, but the loop still ends once
                // three lines are stored.
                int breakText = titlePaint.breakText(name, true, titleWidth, null);
                String line = name.substring(0, breakText);
                titleLines.add(Pair.create(line, Float.valueOf(baseline)));
                name = name.substring(breakText);
                if (name.length() == 0 || titleLines.size() == 3) {
                    break;
                }
                // The baseline moves only when another line follows, so after the loop it holds
                // the last title line's baseline.
                baseline += lineSpacing + lineHeight;
            }
            List<Pair<String, Float>> lines = titleLines;
            // Any three-line title has its third line cut to eight characters plus "...", even if
            // the name ended exactly on that line. For example, "abcdefghijk" becomes
            // "abcdefgh...". A third line of eight characters or fewer is kept as is.
            if (lines != null && lines.size() >= 3) {
                Pair<String, Float> firstLine = titleLines.get(0);
                Pair<String, Float> secondLine = titleLines.get(1);
                Pair<String, Float> thirdLine = titleLines.get(2);
                titleLines.clear();
                titleLines.add(firstLine);
                titleLines.add(secondLine);
                String thirdText = thirdLine.first;
                String shown = !TextUtils.isEmpty(thirdText) && thirdText.length() > 8
                        ? thirdText.substring(0, 8) + "..." : thirdText;
                titleLines.add(Pair.create(shown, thirdLine.second));
            }
            // Bottom of the title block: the last baseline plus the descent of the title font.
            float titleBottom = baseline + fontMetrics.descent;
            float spacing = lineSpacing;
            authorY = titleBottom + spacing;
            // These metrics come from textPaint's current size, which is TEXT_SIZE_NORMAL_2 on the
            // first layout and the size last set by draw on later layouts.
            Paint.FontMetrics textMetrics = textPaint.getFontMetrics();
            float textAscent = textMetrics.ascent;
            // The author baseline is placed one lineSpacing below the title bottom, plus the
            // ascent height.
            authorY = authorY - textAscent;
            float textDescent = textMetrics.descent;
            statsBaselineY = authorY + textDescent + statsGap - textAscent;
            // The last line's descent ends lineSpacing plus topOffset above the page bottom.
            copyrightY = height - topOffset - lineSpacing - textDescent;
            footerY = copyrightY + textAscent - spacing - textDescent;
        }
    }

    /**
     * Tests the hit rectangles left by the last draw in a fixed order, and the first match handles
     * the tap and returns true. Before any draw the rectangles are empty, so contains fails and
     * the method returns false. entry is passed through unchanged to the comment page.
     */
    public boolean handleClick(float x, float y, int entry) {
        // The intro opens the full description only when draw had to truncate it.
        if (introExpand && introRect != null && introRect.contains(x, y)) {
            AppRouter.showBookDes(bookInfo.description);
            return true;
        }
        // The rank tap works only for books with a rank title, and only within the stats row.
        if (!TextUtils.isEmpty(bookInfo.rankTitle)
                && statsRect != null
                && x <= width * 3 / 8f
                && statsRect.contains(x, y)) { //N顺位的点击范围为屏幕左侧3/8
            AppRouter.jump(bookInfo.linkUrl);
            return true;
        }
        // Labels and ids are parallel comma-separated lists. A tag opens only when both lists have
        // the same count and reach this index. The tap is consumed either way: names "a,b,c" with
        // ids "1,2" open nothing but still return true.
        if (tagRect1 != null && tagRect1.contains(x, y)) {
            String[] names = bookInfo.labelNames.split(",");
            String[] ids = bookInfo.labelIds.split(",");
            if (names.length > 0 && names.length == ids.length) {
                AppRouter.openTagDetail(names[0], ids[0], true);
            }
            return true;
        }
        if (tagRect2 != null && tagRect2.contains(x, y)) {
            String[] names = bookInfo.labelNames.split(",");
            String[] ids = bookInfo.labelIds.split(",");
            if (names.length > 1 && names.length == ids.length) {
                AppRouter.openTagDetail(names[1], ids[1], true);
            }
            return true;
        }
        if (tagRect3 != null && tagRect3.contains(x, y)) {
            String[] names = bookInfo.labelNames.split(",");
            String[] ids = bookInfo.labelIds.split(",");
            if (names.length > 2 && names.length == ids.length) {
                AppRouter.openTagDetail(names[2], ids[2], true);
            }
            return true;
        }
        if (tagRect4 != null && tagRect4.contains(x, y)) {
            String[] names = bookInfo.labelNames.split(",");
            String[] ids = bookInfo.labelIds.split(",");
            if (names.length > 3 && names.length == ids.length) {
                AppRouter.openTagDetail(names[3], ids[3], true);
            }
            return true;
        }
        if (tagRect5 != null && tagRect5.contains(x, y)) {
            String[] names = bookInfo.labelNames.split(",");
            String[] ids = bookInfo.labelIds.split(",");
            if (names.length > 4 && names.length == ids.length) {
                AppRouter.openTagDetail(names[4], ids[4], true);
            }
            return true;
        }
        // The whole header row opens the comment list, not only the "more" text and arrow.
        if (commentsRect != null && commentsRect.contains(x, y)) {
            AppRouter.openBookComment(entry, "");
            return true;
        }
        // Each comment's area opens its own topic, using the id with the same number.
        if (strongRect1 != null && strongRect1.contains(x, y)) {
            AppRouter.openTopicDetail(bookInfo.topicId1);
            return true;
        }
        if (strongRect2 != null && strongRect2.contains(x, y)) {
            AppRouter.openTopicDetail(bookInfo.topicId2);
            return true;
        }
        if (strongRect3 != null && strongRect3.contains(x, y)) {
            AppRouter.openTopicDetail(bookInfo.topicId3);
            return true;
        }
        // No area matched, so the caller may handle the tap itself.
        return false;
    }

    /**
     * Uses the cover rect, title lines and baselines from layoutContent, then stacks the remaining
     * sections with a running top value. Each section advances top, and sections from the intro
     * onward are checked against footerY minus ROW_HEIGHT. The footer lines are drawn last at
     * fixed positions, so content never pushes them.
     */
    public void draw(Canvas canvas) {
        if (bookInfo == null) {
            return;
        }
        frameDrawable.draw(canvas);
        // A recycled or missing cover gets a placeholder rounded fill instead of the image.
        if (!ImageUtil.isRecycle(bookInfo.coverBitmap)) {
            // clip the cover bitmap to a rounded rect
            canvas.saveLayer(coverRect, coverMaskPaint, 31);
            canvas.drawRoundRect(coverRect, coverRadius, coverRadius, coverMaskPaint);
            // Second layer with the SRC_IN paint. When it is restored, its contents composite onto
            // the mask layer, so the bitmap and the night tint survive only inside the rounded
            // rect.
            canvas.saveLayer(coverRect, coverImagePaint, 31);
            coverSrcRect.set(0, 0, bookInfo.coverBitmap.getWidth(), bookInfo.coverBitmap.getHeight());
            canvas.drawBitmap(bookInfo.coverBitmap, coverSrcRect, coverRect, null);
            if (nightMode) {
                canvas.drawColor(nightMaskColor);
            }
            // Two restores pop the image layer and then the mask layer, matching the two saveLayer
            // calls.
            canvas.restore();
            canvas.restore();
        } else {
            canvas.drawRoundRect(coverRect, coverRadius, coverRadius, coverPaint);
        }
        // The outline is drawn outside the layers in both cases, so it is not clipped and frames
        // the image or the placeholder.
        canvas.drawRoundRect(coverRect, coverRadius, coverRadius, coverStrokePaint);
        for (Pair<String, Float> pair : titleLines) {
            canvas.drawText(pair.first, centerX, pair.second.floatValue(), titlePaint);
        }
        // The stats block starts one ROW_HEIGHT below the author baseline when an author is shown,
        // and at authorY itself when there is none.
        float top = authorY;
        // The previous draw left textPaint at another size and alignment, so both are reset before
        // the author line.
        textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_2);
        textPaint.setTextAlign(Paint.Align.CENTER);
        if (!TextUtils.isEmpty(bookInfo.authorName)) {
            textPaint.setColor(bodyTextColor);
            canvas.drawText(bookInfo.authorName, centerX, authorY, textPaint);
            top += (float) AppConstants.ROW_HEIGHT;
        }
        // The stats row needs both the collect count and the hot score. With a rank there are
        // three columns at 1/4, 1/2 and 3/4 of the width; without one there are two at 1/3 and
        // 2/3. For width 1080 that is 270, 540, 810 or 360, 720.
        if (!TextUtils.isEmpty(bookInfo.collect) && !TextUtils.isEmpty(bookInfo.hotScore)) {
            int padding = AppConstants.PADDING_HORIZONTAL;
            statsRect.left = padding;
            statsRect.right = width - padding;
            statsRect.top = top;
            statsRect.bottom = AppConstants.BLOCK_HEIGHT + top;
            textPaint.setColor(ResourceUtil.getColor(nightMode ? com.brinotro.reader.R.color.Reading_Bg_FloatContentCard_Light_night
                    : com.brinotro.reader.R.color.Reading_Bg_FloatContentCard_Light));
            int statsRadius = AppConstants.LINE_SPACING;
            canvas.drawRoundRect(statsRect, statsRadius, statsRadius, textPaint);
            boolean hasRank;
            if (!TextUtils.isEmpty(bookInfo.rankTitle)) {
                String rankName = bookInfo.rankTitle;
                // The rank number uses a font loaded from app assets. The typeface is reset to
                // default right after so later text is unaffected.
                textPaint.setTypeface(Typeface.createFromAsset(ToastUtil.getContext().getAssets(), "font/BKNType-Regular.ttf"));
                textPaint.setColor(primaryTextColor);
                textPaint.setFakeBoldText(true);
                // The value sits on the first row baseline, ROW_HEIGHT below the block top, and
                // its label goes one ROW_HEIGHT lower.
                canvas.drawText("N0." + bookInfo.rankPosition, width / 4.0F, AppConstants.ROW_HEIGHT + top, textPaint);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setColor(secondaryTextColor);
                textPaint.setFakeBoldText(false);
                float rankX = width / 4.0F;
                int rowHeight = AppConstants.ROW_HEIGHT;
                canvas.drawText(rankName, rankX, rowHeight + top + rowHeight, textPaint);
                // The arrow sits after the centred rank name: half the name's width right of the
                // column centre, plus ARROW_MARGIN. For example, width 1080, name width 120 and
                // margin 8 give a left edge of 270 + 60 + 8 = 338.
                int rankNameWidth = TextMeasureUtil.measureTextWidth(rankName, AppConstants.TEXT_SIZE_NORMAL_2, false);
                float rowBaseline = AppConstants.ROW_HEIGHT + top;
                // The arrow is 2 × DP_4 tall and centred rankArrowOffset below the first row's
                // baseline.
                iconRect.top = rowBaseline + rankArrowOffset - AppConstants.DP_4;
                iconRect.bottom = AppConstants.ROW_HEIGHT + top + rankArrowOffset + AppConstants.DP_4;
                iconRect.left = width / 4.0F + rankNameWidth / 2.0F + AppConstants.ARROW_MARGIN;
                iconRect.right = iconRect.left + AppConstants.ICON_SIZE;
                canvas.drawBitmap(arrowRightBitmap, null, iconRect, textPaint);
                hasRank = true;
            } else {
                hasRank = false;
            }
            if (!TextUtils.isEmpty(bookInfo.collect)) {
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setColor(primaryTextColor);
                // The collect string is parsed to an int and then formatted for display. The
                // column is the centre when a rank is present, otherwise one third of the width.
                canvas.drawText(TextFormatter.formatCount(NumberParser.parseInt(bookInfo.collect)),
                        hasRank ? centerX : width / 3.0F, AppConstants.ROW_HEIGHT + top, textPaint);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setColor(secondaryTextColor);
                textPaint.setFakeBoldText(false);
                String label = ResourceUtil.getString(com.brinotro.reader.R.string.collect);
                float labelX = hasRank ? centerX : width / 3.0F;
                int rowHeight = AppConstants.ROW_HEIGHT;
                canvas.drawText(label, labelX, rowHeight + top + rowHeight, textPaint);
            }
            if (!TextUtils.isEmpty(bookInfo.hotScore)) {
                textPaint.setTypeface(Typeface.DEFAULT_BOLD);
                textPaint.setColor(primaryTextColor);
                String hot = TextFormatter.formatCount(NumberParser.parseInt(bookInfo.hotScore));
                int cardWidth = width;
                canvas.drawText(hot, hasRank ? cardWidth * 3 / 4.0F : cardWidth * 2 / 3.0F,
                        AppConstants.ROW_HEIGHT + top, textPaint);
                textPaint.setTypeface(Typeface.DEFAULT);
                textPaint.setColor(secondaryTextColor);
                textPaint.setFakeBoldText(false);
                String label = ResourceUtil.getString(com.brinotro.reader.R.string.hot_value);
                float labelX = hasRank ? width * 3 / 4.0F : width * 2 / 3.0F;
                int rowHeight = AppConstants.ROW_HEIGHT;
                canvas.drawText(label, labelX, rowHeight + top + rowHeight, textPaint);
            }
            // The next section starts a fixed BLOCK_HEIGHT below the stats block top, whatever
            // text it held.
            top += (float) AppConstants.BLOCK_HEIGHT;
        }
        if (!TextUtils.isEmpty(bookInfo.description)) {
            introLines.clear();
            textPaint.setTextAlign(Paint.Align.LEFT);
            // Newlines are removed so the intro flows as one paragraph wrapped to the padded
            // width.
            String text = bookInfo.description.replace("\n", "");
            // After this spacing, top serves directly as the first line's baseline, not as a top
            // edge.
            top += (float) AppConstants.SECTION_SPACING;
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // This lineHeight is taken at TEXT_SIZE_NORMAL_2, set above. The later passes keep
            // using it for line spacing even after the size changes to TEXT_SIZE_SMALL.
            float lineHeight = fontMetrics.descent - fontMetrics.ascent;
            float lineY = top;
            // measure up to four lines to find out whether the intro fits
            while (true) {
                int padding = AppConstants.PADDING_HORIZONTAL;
                // The width available to each line is the page width minus the horizontal padding
                // on both sides.
                int breakText = textPaint.breakText(text, true, width - padding - padding, null);
                String line = text.substring(0, breakText);
                introLines.add(Pair.create(line, Float.valueOf(lineY)));
                text = text.substring(breakText);
                if (text.length() == 0 || introLines.size() >= 4) {
                    break;
                }
                lineY += AppConstants.LINE_SPACING + lineHeight;
            }
            // The intro is drawn only if the last measured baseline stays above the footer limit.
            // Otherwise top jumps to that baseline, nothing is drawn, and introExpand keeps its
            // previous value.
            if (lineY < footerY - AppConstants.ROW_HEIGHT) {
                textPaint.setTextSize(AppConstants.TEXT_SIZE_SMALL);
                textPaint.setColor(bodyTextColor);
                // Three or fewer measured lines means the full text is shown. It is rewrapped at
                // the smaller size, which may fit more per line, with no cap on the number of
                // lines.
                if (introLines.size() <= 3) {
                    introExpand = false;
                    introLines.clear();
                    String rest = bookInfo.description.replace("\n", "");
                    while (true) {
                        int padding = AppConstants.PADDING_HORIZONTAL;
                        int breakText = textPaint.breakText(rest, true, width - padding - padding, null);
                        String line = rest.substring(0, breakText);
                        introLines.add(Pair.create(line, Float.valueOf(top)));
                        rest = rest.substring(breakText);
                        if (rest.length() == 0) {
                            for (Pair<String, Float> pair : introLines) {
                                canvas.drawText(pair.first, AppConstants.PADDING_HORIZONTAL, pair.second.floatValue(), textPaint);
                                // After drawing, top is the baseline of the last intro line.
                                top = pair.second.floatValue();
                            }
                            break;
                        }
                        top += AppConstants.LINE_SPACING + lineHeight;
                    }
                } else {
                    // Four measured lines means the intro is truncated. The first three are kept,
                    // and the third loses its last two characters and gains "...". For example, a
                    // 20-character line becomes 18 characters plus "...".
                    introExpand = true;
                    introLines = introLines.subList(0, 3);
                    String lastLine = introLines.get(2).first;
                    float lastY = introLines.get(2).second.floatValue();
                    introLines.remove(2);
                    introLines.add(Pair.create(lastLine.substring(0, lastLine.length() - 2) + "...", Float.valueOf(lastY)));
                    for (Pair<String, Float> pair : introLines) {
                        canvas.drawText(pair.first, AppConstants.PADDING_HORIZONTAL, pair.second.floatValue(), textPaint);
                        lineY = pair.second.floatValue();
                    }
                    // The down arrow is a CORNER_SIZE square whose bottom sits on the last shown
                    // baseline and whose right edge is at the right padding.
                    iconRect.top = lineY - AppConstants.CORNER_SIZE;
                    iconRect.bottom = lineY;
                    iconRect.right = width - AppConstants.PADDING_HORIZONTAL;
                    iconRect.left = iconRect.right - AppConstants.CORNER_SIZE;
                    canvas.drawBitmap(arrowDownBitmap, null, iconRect, textPaint);
                    top = lineY;
                }
                // The tap area runs between the side paddings, from ROW_HEIGHT above the first
                // baseline down to the last baseline.
                int padding = AppConstants.PADDING_HORIZONTAL;
                introRect.left = padding;
                introRect.right = width - padding;
                List<Pair<String, Float>> lines = introLines;
                if (lines != null && lines.size() > 0) {
                    introRect.top = introLines.get(0).second.floatValue() - AppConstants.ROW_HEIGHT;
                } else {
                    introRect.top = top - AppConstants.ROW_HEIGHT;
                }
                introRect.bottom = top;
            } else {
                top = lineY;
            }
        }
        if (!TextUtils.isEmpty(bookInfo.labelNames)) {
            String[] tags = bookInfo.labelNames.split(",");
            // The whole tag area must fit above the footer limit, or no tags are drawn at all.
            // Even then top still gains MARGIN_MEDIUM.
            top += (float) AppConstants.MARGIN_MEDIUM;
            if (AppConstants.TAG_AREA_HEIGHT + top < footerY - AppConstants.ROW_HEIGHT) {
                float tagX = AppConstants.PADDING_HORIZONTAL;
                for (int index = 0; index < tags.length; index++) {
                    String tag = tags[index];
                    // Each tag's width is its text width at tag size plus TAG_PADDING for the
                    // pill's inner margins.
                    int tagWidth = TextMeasureUtil.measureTextWidth(tag, AppConstants.TEXT_SIZE_TAG, false) + AppConstants.TAG_PADDING;
                    float tagWidthF = tagWidth;
                    int padding = AppConstants.PADDING_HORIZONTAL;
                    // Flow layout: a tag that would cross the right padding starts a new row. For
                    // example, with width 1080, padding 40, tagX 900 and tag width 200, 1100 >
                    // 1040, so the tag wraps to x 40. Rows after the first are not checked against
                    // the footer.
                    if (tagX + tagWidthF > width - padding) {
                        tagX = padding;
                        top += (float) AppConstants.TAG_ROW_SPACING;
                    }
                    // only the first five tags get a clickable area
                    RectF tagRect = null;
                    // Tags after the fifth have no rect and are not drawn, but they still advance
                    // tagX and can still wrap top.
                    if (index == 0) {
                        tagRect = tagRect1;
                    } else if (index == 1) {
                        tagRect = tagRect2;
                    } else if (index == 2) {
                        tagRect = tagRect3;
                    } else if (index == 3) {
                        tagRect = tagRect4;
                    } else if (index == 4) {
                        tagRect = tagRect5;
                    }
                    if (tagRect != null) {
                        tagRect.left = tagX;
                        tagRect.right = tagWidthF + tagX;
                        tagRect.top = top;
                        tagRect.bottom = AppConstants.ROW_HEIGHT + top;
                        textPaint.setColor(ResourceUtil.getColor(nightMode
                                ? com.brinotro.reader.R.color.Reading_Bg_FloatContentCard_Light_night
                                : com.brinotro.reader.R.color.Reading_Bg_FloatContentCard_Light));
                        int tagRadius = AppConstants.CORNER_SIZE;
                        canvas.drawRoundRect(tagRect, tagRadius, tagRadius, textPaint);
                        textPaint.setTextAlign(Paint.Align.CENTER);
                        textPaint.setTextSize(AppConstants.TEXT_SIZE_TAG);
                        textPaint.setColor(bodyTextColor);
                        Paint.FontMetrics tagMetrics = textPaint.getFontMetrics();
                        // Adding half the font box height and subtracting its bottom places the
                        // text's box centre on the pill's vertical centre.
                        canvas.drawText(tag, tagRect.centerX(),
                                tagRect.centerY() + (tagMetrics.bottom - tagMetrics.top) / 2.0F - tagMetrics.bottom,
                                textPaint);
                    }
                    // Consecutive tags are separated by a DP_4 gap.
                    tagX += (float) (tagWidth + AppConstants.DP_4);
                }
                // top marked the top of the last tag row, so this moves it below that row.
                top += (float) AppConstants.ROW_HEIGHT;
            }
        }
        // The divider is drawn DIVIDER_MARGIN below the current top, only if it fits above the
        // footer limit.
        if (AppConstants.DIVIDER_MARGIN + top < footerY - AppConstants.ROW_HEIGHT) {
            textPaint.setColor(ResourceUtil.getColor(nightMode ? com.brinotro.reader.R.color.DividedLine_night
                    : com.brinotro.reader.R.color.DividedLine));
            float left = AppConstants.PADDING_HORIZONTAL;
            float dividerTop = top + AppConstants.DIVIDER_MARGIN;
            float right = width - AppConstants.PADDING_HORIZONTAL;
            float dividerBase = AppConstants.DIVIDER_MARGIN + top;
            canvas.drawRect(left, dividerTop, right, AppConstants.DIVIDER_HEIGHT + dividerBase, textPaint);
            top += (float) (AppConstants.DIVIDER_MARGIN + AppConstants.DIVIDER_HEIGHT);
        }
        // A comment is shown only when it has both an avatar bitmap reference and non-empty
        // content.
        boolean hasComment1 = bookInfo.avatarBitmap1 != null && !TextUtils.isEmpty(bookInfo.topicContent1);
        boolean hasComment2 = bookInfo.avatarBitmap2 != null && !TextUtils.isEmpty(bookInfo.topicContent2);
        boolean hasComment3 = bookInfo.avatarBitmap3 != null && !TextUtils.isEmpty(bookInfo.topicContent3);
        if (hasComment1 || hasComment2 || hasComment3) {
            // The header checks its own space. Each comment block below checks again, so a skipped
            // header does not by itself stop the comments.
            if (AppConstants.SECTION_SPACING + top < footerY - AppConstants.ROW_HEIGHT) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                textPaint.setTextSize(AppConstants.TEXT_SIZE_HEADER);
                textPaint.setFakeBoldText(true);
                textPaint.setColor(primaryTextColor);
                // The header title and "more" share the baseline top + SECTION_SPACING. The title
                // is left aligned at the padding, and "more" is right aligned MORE_TEXT_MARGIN
                // from the edge.
                canvas.drawText(ResourceUtil.getString(com.brinotro.reader.R.string.hot_comments),
                        AppConstants.PADDING_HORIZONTAL, AppConstants.SECTION_SPACING + top, textPaint);
                int padding = AppConstants.PADDING_HORIZONTAL;
                commentsRect.left = padding;
                commentsRect.right = width - padding;
                commentsRect.top = top;
                commentsRect.bottom = AppConstants.HEADER_HEIGHT + top;
                textPaint.setTextAlign(Paint.Align.RIGHT);
                textPaint.setTextSize(AppConstants.TEXT_SIZE_TAG);
                textPaint.setFakeBoldText(false);
                textPaint.setColor(secondaryTextColor);
                canvas.drawText(ResourceUtil.getString(com.brinotro.reader.R.string.more),
                        width - AppConstants.MORE_TEXT_MARGIN, AppConstants.SECTION_SPACING + top, textPaint);
                // The arrow's bottom sits DIVIDER_HEIGHT below the header baseline, and its right
                // edge is at the right padding.
                iconRect.bottom = AppConstants.SECTION_SPACING + top + AppConstants.DIVIDER_HEIGHT;
                iconRect.top = iconRect.bottom - AppConstants.ICON_SIZE;
                iconRect.right = width - AppConstants.PADDING_HORIZONTAL;
                iconRect.left = iconRect.right - AppConstants.ICON_SIZE;
                canvas.drawBitmap(arrowRightBitmap, null, iconRect, textPaint);
                // The first comment starts BLOCK_HEIGHT below the header's top.
                top += (float) AppConstants.BLOCK_HEIGHT;
            }
            if (hasComment1) {
                textPaint.setTextSize(AppConstants.TEXT_SIZE_SMALL);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float lineHeight = fontMetrics.descent - fontMetrics.ascent;
                // Space check for two text lines with DP_4 gaps plus a star row. For example,
                // lineHeight 40, DP_4 4 and starSize 14 require top + 102 to stay below the footer
                // limit.
                if ((AppConstants.DP_4 + lineHeight) * 2.0F + top + starSize < footerY - AppConstants.ROW_HEIGHT) {
                    int padding = AppConstants.PADDING_HORIZONTAL;
                    strongRect1.left = padding;
                    strongRect1.right = width - padding;
                    strongRect1.top = top;
                    // The avatar sits at the left padding with the size from bookInfo. The comment
                    // text starts further right at COMMENT_TEXT_X.
                    commentCoverRect.set(padding, top, padding + bookInfo.avatarWidth, bookInfo.avatarHeight + top);
                    // The same two-layer rounded clipping as the cover, with the same night tint
                    // and placeholder fallback.
                    if (!ImageUtil.isRecycle(bookInfo.avatarBitmap1)) {
                        canvas.saveLayer(commentCoverRect, commentMaskPaint, 31);
                        canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentMaskPaint);
                        canvas.saveLayer(commentCoverRect, commentImagePaint, 31);
                        commentCoverSrcRect.set(0, 0, bookInfo.avatarBitmap1.getWidth(), bookInfo.avatarBitmap1.getHeight());
                        canvas.drawBitmap(bookInfo.avatarBitmap1, commentCoverSrcRect, commentCoverRect, null);
                        if (nightMode) {
                            canvas.drawColor(nightMaskColor);
                        }
                        canvas.restore();
                        canvas.restore();
                    } else {
                        canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentCoverPaint);
                    }
                    canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentCoverStrokePaint);
                    commentLines1.clear();
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    String text = bookInfo.topicContent1.replace("\n", "");
                    // Subtracting the ascent makes the first text line's glyph tops align with the
                    // avatar's top edge.
                    float lineY = top - fontMetrics.ascent;
                    while (true) {
                        // Text runs from COMMENT_TEXT_X to the right padding, so both are
                        // subtracted from the width.
                        int breakText = textPaint.breakText(text, true,
                                width - AppConstants.PADDING_HORIZONTAL - AppConstants.COMMENT_TEXT_X, null);
                        String line = text.substring(0, breakText);
                        commentLines1.add(Pair.create(line, Float.valueOf(lineY)));
                        text = text.substring(breakText);
                        // At most three lines are measured. A third line only signals that the
                        // comment needs truncating.
                        if (text.length() == 0 || commentLines1.size() >= 3) {
                            break;
                        }
                        lineY += AppConstants.DP_4 + lineHeight;
                    }
                    textPaint.setColor(bodyTextColor);
                    // Two lines or fewer are drawn as they are. Otherwise the first two are kept,
                    // and the second loses four characters and gains "...". For example, a
                    // 25-character line becomes 21 characters plus "...". Either way, lineY ends
                    // as the last drawn baseline.
                    if (commentLines1.size() <= 2) {
                        for (Pair<String, Float> pair : commentLines1) {
                            canvas.drawText(pair.first, AppConstants.COMMENT_TEXT_X, pair.second.floatValue(), textPaint);
                            lineY = pair.second.floatValue();
                        }
                    } else {
                        commentLines1 = commentLines1.subList(0, 2);
                        String lastLine = commentLines1.get(1).first;
                        float lastY = commentLines1.get(1).second.floatValue();
                        commentLines1.remove(1);
                        commentLines1.add(Pair.create(lastLine.substring(0, lastLine.length() - 4) + "...", Float.valueOf(lastY)));
                        for (Pair<String, Float> pair : commentLines1) {
                            canvas.drawText(pair.first, AppConstants.COMMENT_TEXT_X, pair.second.floatValue(), textPaint);
                            lineY = pair.second.floatValue();
                        }
                    }
                    // The star row starts DP_4 below the last text baseline, and all five stars
                    // share this top.
                    float starTop = lineY + AppConstants.DP_4;
                    int starX = AppConstants.COMMENT_TEXT_X;
                    iconRect.top = starTop;
                    iconRect.bottom = starSize + starTop;
                    // five stars, filled up to the score
                    for (int star = 1; star < 6; star++) {
                        iconRect.left = starX;
                        iconRect.right = starSize + starX;
                        // The star count is compared with each position. For example, a score of 3
                        // fills stars 1 to 3 and leaves 4 and 5 empty; 0 or less leaves all empty,
                        // and 5 or more fills all.
                        canvas.drawBitmap(bookInfo.topicStar1 >= star ? starOnBitmap : starOffBitmap, null, iconRect, textPaint);
                        // After the loop, starX is past the fifth star plus one spacing, and the
                        // label is placed STAR_TEXT_MARGIN beyond that.
                        starX += starSize + AppConstants.STAR_SPACING;
                    }
                    textPaint.setColor(primaryTextColor);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(AppConstants.TEXT_SIZE_TAG);
                    Paint.FontMetrics labelMetrics = textPaint.getFontMetrics();
                    float starCenter = starSize / 2.0F + starTop;
                    float bottom = labelMetrics.bottom;
                    // The bottom of the hit area doubles as the label's baseline. The same
                    // centring formula as the tags centres the label's font box on the star row.
                    strongRect1.bottom = starCenter + (bottom - labelMetrics.top) / 2.0F - bottom;
                    canvas.drawText(ResourceUtil.getString(com.brinotro.reader.R.string.recommend_strong),
                            starX + AppConstants.STAR_TEXT_MARGIN, strongRect1.bottom, textPaint);
                    // The next comment starts MARGIN_MEDIUM below the star row.
                    top = starTop + (starSize + AppConstants.MARGIN_MEDIUM);
                }
            }
            // Same steps as the first comment, using the second avatar, content and score. It
            // starts wherever the previous block left top, or the header if the first comment was
            // skipped.
            if (hasComment2) {
                textPaint.setTextSize(AppConstants.TEXT_SIZE_SMALL);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float lineHeight = fontMetrics.descent - fontMetrics.ascent;
                if ((AppConstants.DP_4 + lineHeight) * 2.0F + top + starSize < footerY - AppConstants.ROW_HEIGHT) {
                    int padding = AppConstants.PADDING_HORIZONTAL;
                    strongRect2.left = padding;
                    strongRect2.right = width - padding;
                    strongRect2.top = top;
                    commentCoverRect.set(padding, top, padding + bookInfo.avatarWidth, bookInfo.avatarHeight + top);
                    if (!ImageUtil.isRecycle(bookInfo.avatarBitmap2)) {
                        canvas.saveLayer(commentCoverRect, commentMaskPaint, 31);
                        canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentMaskPaint);
                        canvas.saveLayer(commentCoverRect, commentImagePaint, 31);
                        commentCoverSrcRect.set(0, 0, bookInfo.avatarBitmap2.getWidth(), bookInfo.avatarBitmap2.getHeight());
                        canvas.drawBitmap(bookInfo.avatarBitmap2, commentCoverSrcRect, commentCoverRect, null);
                        if (nightMode) {
                            canvas.drawColor(nightMaskColor);
                        }
                        canvas.restore();
                        canvas.restore();
                    } else {
                        canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentCoverPaint);
                    }
                    canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentCoverStrokePaint);
                    commentLines2.clear();
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    String text = bookInfo.topicContent2.replace("\n", "");
                    float lineY = top - fontMetrics.ascent;
                    while (true) {
                        int breakText = textPaint.breakText(text, true,
                                width - AppConstants.PADDING_HORIZONTAL - AppConstants.COMMENT_TEXT_X, null);
                        String line = text.substring(0, breakText);
                        commentLines2.add(Pair.create(line, Float.valueOf(lineY)));
                        text = text.substring(breakText);
                        if (text.length() == 0 || commentLines2.size() >= 3) {
                            break;
                        }
                        lineY += AppConstants.DP_4 + lineHeight;
                    }
                    textPaint.setColor(bodyTextColor);
                    if (commentLines2.size() <= 2) {
                        for (Pair<String, Float> pair : commentLines2) {
                            canvas.drawText(pair.first, AppConstants.COMMENT_TEXT_X, pair.second.floatValue(), textPaint);
                            lineY = pair.second.floatValue();
                        }
                    } else {
                        commentLines2 = commentLines2.subList(0, 2);
                        String lastLine = commentLines2.get(1).first;
                        float lastY = commentLines2.get(1).second.floatValue();
                        commentLines2.remove(1);
                        commentLines2.add(Pair.create(lastLine.substring(0, lastLine.length() - 4) + "...", Float.valueOf(lastY)));
                        for (Pair<String, Float> pair : commentLines2) {
                            canvas.drawText(pair.first, AppConstants.COMMENT_TEXT_X, pair.second.floatValue(), textPaint);
                            lineY = pair.second.floatValue();
                        }
                    }
                    float starTop = lineY + AppConstants.DP_4;
                    int starX = AppConstants.COMMENT_TEXT_X;
                    iconRect.top = starTop;
                    iconRect.bottom = starSize + starTop;
                    for (int star = 1; star < 6; star++) {
                        iconRect.left = starX;
                        iconRect.right = starSize + starX;
                        canvas.drawBitmap(bookInfo.topicStar2 >= star ? starOnBitmap : starOffBitmap, null, iconRect, textPaint);
                        starX += starSize + AppConstants.STAR_SPACING;
                    }
                    textPaint.setColor(primaryTextColor);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(AppConstants.TEXT_SIZE_TAG);
                    Paint.FontMetrics labelMetrics = textPaint.getFontMetrics();
                    float starCenter = starSize / 2.0F + starTop;
                    float bottom = labelMetrics.bottom;
                    strongRect2.bottom = starCenter + (bottom - labelMetrics.top) / 2.0F - bottom;
                    canvas.drawText(ResourceUtil.getString(com.brinotro.reader.R.string.recommend_strong),
                            starX + AppConstants.STAR_TEXT_MARGIN, strongRect2.bottom, textPaint);
                    top = starTop + (starSize + AppConstants.MARGIN_MEDIUM);
                }
            }
            // Same steps again for the third comment. top is not advanced afterwards, because only
            // the fixed footer follows.
            if (hasComment3) {
                textPaint.setTextSize(AppConstants.TEXT_SIZE_SMALL);
                Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
                float lineHeight = fontMetrics.descent - fontMetrics.ascent;
                if ((AppConstants.DP_4 + lineHeight) * 2.0F + top + starSize < footerY - AppConstants.ROW_HEIGHT) {
                    int padding = AppConstants.PADDING_HORIZONTAL;
                    strongRect3.left = padding;
                    strongRect3.right = width - padding;
                    strongRect3.top = top;
                    commentCoverRect.set(padding, top, padding + bookInfo.avatarWidth, bookInfo.avatarHeight + top);
                    if (!ImageUtil.isRecycle(bookInfo.avatarBitmap3)) {
                        canvas.saveLayer(commentCoverRect, commentMaskPaint, 31);
                        canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentMaskPaint);
                        canvas.saveLayer(commentCoverRect, commentImagePaint, 31);
                        commentCoverSrcRect.set(0, 0, bookInfo.avatarBitmap3.getWidth(), bookInfo.avatarBitmap3.getHeight());
                        canvas.drawBitmap(bookInfo.avatarBitmap3, commentCoverSrcRect, commentCoverRect, null);
                        if (nightMode) {
                            canvas.drawColor(nightMaskColor);
                        }
                        canvas.restore();
                        canvas.restore();
                    } else {
                        canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentCoverPaint);
                    }
                    canvas.drawRoundRect(commentCoverRect, commentCoverRadius, commentCoverRadius, commentCoverStrokePaint);
                    commentLines3.clear();
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    String text = bookInfo.topicContent3.replace("\n", "");
                    float lineY = top - fontMetrics.ascent;
                    while (true) {
                        int breakText = textPaint.breakText(text, true,
                                width - AppConstants.PADDING_HORIZONTAL - AppConstants.COMMENT_TEXT_X, null);
                        String line = text.substring(0, breakText);
                        commentLines3.add(Pair.create(line, Float.valueOf(lineY)));
                        text = text.substring(breakText);
                        if (text.length() == 0 || commentLines3.size() >= 3) {
                            break;
                        }
                        lineY += AppConstants.DP_4 + lineHeight;
                    }
                    textPaint.setColor(bodyTextColor);
                    if (commentLines3.size() <= 2) {
                        for (Pair<String, Float> pair : commentLines3) {
                            canvas.drawText(pair.first, AppConstants.COMMENT_TEXT_X, pair.second.floatValue(), textPaint);
                            lineY = pair.second.floatValue();
                        }
                    } else {
                        commentLines3 = commentLines3.subList(0, 2);
                        String lastLine = commentLines3.get(1).first;
                        float lastY = commentLines3.get(1).second.floatValue();
                        commentLines3.remove(1);
                        commentLines3.add(Pair.create(lastLine.substring(0, lastLine.length() - 4) + "...", Float.valueOf(lastY)));
                        for (Pair<String, Float> pair : commentLines3) {
                            canvas.drawText(pair.first, AppConstants.COMMENT_TEXT_X, pair.second.floatValue(), textPaint);
                            lineY = pair.second.floatValue();
                        }
                    }
                    float starTop = lineY + AppConstants.DP_4;
                    int starX = AppConstants.COMMENT_TEXT_X;
                    iconRect.top = starTop;
                    iconRect.bottom = starSize + starTop;
                    for (int star = 1; star < 6; star++) {
                        iconRect.left = starX;
                        iconRect.right = starSize + starX;
                        canvas.drawBitmap(bookInfo.topicStar3 >= star ? starOnBitmap : starOffBitmap, null, iconRect, textPaint);
                        starX += starSize + AppConstants.STAR_SPACING;
                    }
                    textPaint.setColor(primaryTextColor);
                    textPaint.setTextAlign(Paint.Align.LEFT);
                    textPaint.setTextSize(AppConstants.TEXT_SIZE_TAG);
                    Paint.FontMetrics labelMetrics = textPaint.getFontMetrics();
                    float starCenter = starTop + starSize / 2.0F;
                    float bottom = labelMetrics.bottom;
                    strongRect3.bottom = starCenter + (bottom - labelMetrics.top) / 2.0F - bottom;
                    canvas.drawText(ResourceUtil.getString(com.brinotro.reader.R.string.recommend_strong),
                            starX + AppConstants.STAR_TEXT_MARGIN, strongRect3.bottom, textPaint);
                }
            }
        }
        textPaint.setColor(secondaryTextColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(AppConstants.TEXT_SIZE_SMALL);
        if (!TextUtils.isEmpty(bookInfo.copyRight)) {
            canvas.drawText(bookInfo.copyRight, centerX, footerY, textPaint);
        }
        canvas.drawText(ResourceUtil.getString(com.brinotro.reader.R.string.all_rights_reserved), centerX, copyrightY, textPaint);
    }

    public int getWidth() {
        return width;
    }

    /**
     * Goes through the unforced path, so setting the current mode again changes nothing. New
     * colours apply from the next draw.
     */
    public void setNightMode(boolean night) {
        applyNightMode(night, false);
    }

    /**
     * A repeated identical size is ignored. Any change re-runs layoutContent, which still waits
     * for a book.
     */
    public void setSize(int newWidth, int newHeight) {
        if (newWidth == width && newHeight == height) {
            return;
        }
        width = newWidth;
        height = newHeight;
        layoutContent();
    }

    /**
     * Always re-lays out, because the cover size and title come from the book. With null, layout
     * is skipped and draw returns early.
     */
    public void setBookInfo(BookInfo info) {
        bookInfo = info;
        layoutContent();
    }
}
