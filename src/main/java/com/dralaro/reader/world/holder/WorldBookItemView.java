/*
 * Builds a book card entirely in code as layers in a FrameLayout. At the bottom is a blurred cover
 * background. Above it is a vertical column with the book content view, an optional topic title
 * and summary with a divider, and hidden role and tag rows. On top, a rounded "enter world" button
 * is pinned to the top right. The constructor creates every child once through initViews, and bind
 * refills them from a BookCardItem each time the view is reused, so each visibility and margin it
 * touches is set on both branches. Book and topic taps are reported to BookstoreTracker before
 * AppRouter navigates.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dralaro.reader.widget.view.BlurImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.reader.world.ui.view.BookVerticalContentView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import app.api.AppConstants;

import app.feed.BookCardItem;

import app.book.presenter.WorldPresenter;

import app.permission.AppRouter;

import app.bookstore.util.BookstoreTracker;

import app.ui.CardBackgroundHelper;
import app.ui.FontUtil;

/**
 * All view fields are assigned once, in initViews during construction; bind only changes their
 * text, visibility, margins and listeners and never replaces them.
 */
public class WorldBookItemView extends FrameLayout { // 定义了 WorldBookItemView 类，该类继承自 FrameLayout，用于表示书籍的视图项

    /**
     * 顶部区域
     */
    public Context context;
    /**
     * Full-size layer added to the frame first, so it is drawn beneath every other child; bind
     * loads the book cover into it on each call.
     */
    public BlurImageView blurBackground;
    /**
     * Shown only when the item has more set and a non-empty moreName; it is added to the frame
     * last, so it is drawn over the content column.
     */
    public LinearLayout enterWorldLayout;
    public TextView enterWorldText;

    /**
     * 内容区域
     */
    public BookVerticalContentView contentView;

    /**
     * 标题
     */
    public TextView titleView;
    /**
     * Title and subtitle show the item's topic rather than the book; they and the divider appear
     * only when title, content and topicId are all non-empty.
     */
    public TextView subtitleView;
    public View dividerView;

    /**
     * 角色
     */
    public LinearLayout roleLayout;
    /**
     * The role row and the tag strip start hidden, and bind hides them again on every call, so a
     * reused card never shows them.
     */
    public TextView roleText;

    /**
     * 标签
     */
    public HorizontalScrollView tagScrollView;
    public LinearLayout tagContainer;
    /**
     * Scratch paint reused by bind only to measure moreName at the button's text size; nothing is
     * drawn with it.
     */
    public Paint textPaint;

    /**
     * Set in initViews from AppConstants and kept as fields because several children share them as
     * padding and margins.
     */
    public int bottomPadding;
    public int sideMargin;

    /**
     * Only this code constructor exists, so the view cannot be inflated from XML; the context is
     * stored before initViews, which passes it to every child it creates.
     */
    public WorldBookItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Sizes come from AppConstants and dimension resources and are treated as pixels, which is why
     * every setTextSize call passes COMPLEX_UNIT_PX. Children are added to the frame in drawing
     * order: blur background, info column, then the enter-world button on top.
     */
    private void initViews() {
        int dividerHeight = ResourceUtil.getDimen(R.dimen.divider_line); // 获取 divider_line 的尺寸
        int enterWorldImgPadding = AppConstants.DP_4;
        int enterWorldImgSize = AppConstants.DP_5;
        bottomPadding = AppConstants.DP_8; // 初始化变量 bottomPadding，值为 DP_8，用于设置底部的 padding
        int enterWorldImgSizeIncludePadding = AppConstants.DP_10;
        int enterWorldLayoutPadding = AppConstants.DP_12;
        int paddingSize = AppConstants.DP_18;
        int enterWorldMargin = AppConstants.TOP_MARGIN;
        int enterWorldHeight = AppConstants.DP_24;
        int enterWorldTextSize = AppConstants.TEXT_SIZE_NORMAL_4;
        int titleTextSize = AppConstants.TEXT_SIZE_HEADER_4;
        int subtitleTextSize = AppConstants.TEXT_SIZE_HEADER_5;
        int tagHeight = ResourceUtil.getDimen(R.dimen.TextSize_BKN12);
        int subtitleline = ResourceUtil.getDimen(R.dimen.LineSpace_Normal4);
        int titleTextColor = AppConstants.COLOR_TEXT_FLOAT_WHITE;
        int subtitleTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);
        int enterWorldTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite3rd);
        sideMargin = AppConstants.SIDE_MARGIN;
        // The card fills the parent's width and wraps its height, so the info column decides the
        // height and the MATCH_PARENT blur background stretches to it.
        setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // 初始化模糊背景
        blurBackground = new BlurImageView(context);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        blurBackground.setLayoutParams(params);
        addView(blurBackground);

        // 初始化进入世界按钮
        enterWorldLayout = new LinearLayout(context);
        // Wrap width, fixed DP_24 height, right gravity plus top and side margins pin the button
        // into the card's top-right corner over the content.
        LayoutParams enterWorldParams = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, enterWorldHeight);
        enterWorldParams.gravity = Gravity.RIGHT;
        enterWorldParams.topMargin = enterWorldMargin;
        enterWorldParams.rightMargin = sideMargin;
        enterWorldLayout.setPadding(enterWorldLayoutPadding, 0, enterWorldLayoutPadding, 0);
        enterWorldLayout.setOrientation(LinearLayout.HORIZONTAL);
        enterWorldLayout.setLayoutParams(enterWorldParams);
        enterWorldLayout.setGravity(Gravity.CENTER_VERTICAL);
        enterWorldLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_bg_floatimgcontents_radius));
        enterWorldText = ContentCardUtil.createTextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        enterWorldText.setLayoutParams(textParams);
        enterWorldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, enterWorldTextSize);
        enterWorldText.setTextColor(subtitleTextColor);
        enterWorldText.setText(ResourceUtil.getString(R.string.enter_world));
        // Capping the label at dp_100 with an end ellipsis keeps long names to one short line;
        // bind uses the same dp_100 cap when it measures moreName.
        enterWorldText.setMaxWidth(ResourceUtil.getDimen(R.dimen.dp_100));
        enterWorldText.setEllipsize(TextUtils.TruncateAt.END);
        enterWorldText.setSingleLine();
        enterWorldLayout.addView(enterWorldText);
        BKNImageView enterWorldImg = new BKNImageView(context);
        // The arrow is a DP_10 square placed DP_4 to the right of the label.
        LinearLayout.LayoutParams imgParams = new LinearLayout.LayoutParams(enterWorldImgSizeIncludePadding, enterWorldImgSizeIncludePadding);
        imgParams.leftMargin = enterWorldImgPadding;
        enterWorldImg.setLayoutParams(imgParams);
        enterWorldImg.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, enterWorldTextColor); // 根据 enterWorldTextColor 生成一个箭头图标
        enterWorldImg.setImageDrawable(drawable); // 设置 enterWorldImg 的图像为一个箭头图标Drawable
        enterWorldLayout.addView(enterWorldImg);

        // 初始化书籍内容区域
        LinearLayout infoLayout = new LinearLayout(context);
        LayoutParams infoParams = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        infoLayout.setLayoutParams(infoParams);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // DP_18 of vertical padding goes above the book content and below the column's last row.
        infoLayout.setPadding(0, paddingSize, 0, paddingSize);
        // 创建书籍内容视图并添加到信息布局中
        contentView = new BookVerticalContentView(context); // 创建一个 BookVerticalContentView 对象
        contentView.applyTextColor();
        LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The content view is inset with layout margins, while the text rows below use padding
        // instead; either way the visible text starts sideMargin from the card edges.
        contentParams.leftMargin = contentParams.rightMargin = sideMargin;
        contentView.setLayoutParams(contentParams);
        infoLayout.addView(contentView); // 将 contentView 添加到 infoLayout 中

        // 初始化标题
        titleView = ContentCardUtil.createTextView(context);
        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Full width with side padding makes the whole row, padding included, the title's tap
        // target; the top padding reuses the button's DP_12 padding value.
        titleView.setPadding(sideMargin, enterWorldLayoutPadding, sideMargin, bottomPadding);
        titleView.setLayoutParams(titleParams);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, subtitleTextSize);
        // Fake bold thickens strokes on the paint instead of switching to a bold typeface.
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(titleTextColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        infoLayout.addView(titleView);
        // 初始化副标题
        subtitleView = ContentCardUtil.createTextView(context);
        LinearLayout.LayoutParams subtitleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        subtitleView.setPadding(sideMargin, 0, sideMargin, paddingSize);
        subtitleView.setLayoutParams(subtitleParams);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, enterWorldTextSize);
        subtitleView.setLineSpacing(subtitleline, 1.0f);
        subtitleView.setTextColor(subtitleTextColor);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal4), 1.0f);
        // At most three lines; text beyond that is cut with an ellipsis at the end of the last
        // line.
        subtitleView.setMaxLines(3);
        infoLayout.addView(subtitleView);
        // 分割线下
        dividerView = new View(context);
        // The divider's height comes from divider_line, and it is inset by sideMargin on both
        // sides.
        LinearLayout.LayoutParams dividerParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        dividerParams.setMargins(sideMargin, 0, sideMargin, 0);
        dividerView.setLayoutParams(dividerParams);
        dividerView.setBackgroundColor(ResourceUtil.getColor(R.color.DividedLine_FloatImg));
        infoLayout.addView(dividerView);

        // 初始化角色
        roleLayout = new LinearLayout(context);
        LinearLayout.LayoutParams roleParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        roleLayout.setLayoutParams(roleParams);
        roleLayout.setGravity(Gravity.CENTER_VERTICAL);
        roleLayout.setOrientation(LinearLayout.HORIZONTAL);
        roleLayout.setPadding(sideMargin, paddingSize, 0, bottomPadding);
        // 创建角色布局中的主要角色标题
        TextView mainRoleTitle = ContentCardUtil.createTextView(context);
        LinearLayout.LayoutParams mainRoleTitleParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainRoleTitle.setLayoutParams(mainRoleTitleParams);
        mainRoleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mainRoleTitle.getPaint().setFakeBoldText(true);
        mainRoleTitle.setTextColor(titleTextColor);
        mainRoleTitle.setEllipsize(TextUtils.TruncateAt.END);
        mainRoleTitle.setSingleLine();
        mainRoleTitle.setText(ResourceUtil.getString(R.string.main_role));
        roleLayout.addView(mainRoleTitle);
        // 添加角色布局的点
        BKNImageView dotIcon = new BKNImageView(context);
        // The dot is a DP_4 square with DP_4 on its left and DP_5 on its right, separating the
        // role heading from roleText.
        LinearLayout.LayoutParams dotIconParams = new LinearLayout.LayoutParams(enterWorldImgPadding, enterWorldImgPadding);
        dotIconParams.leftMargin = enterWorldImgPadding;
        dotIconParams.rightMargin = enterWorldImgSize;
        dotIcon.setLayoutParams(dotIconParams);
        dotIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        dotIcon.setImageResource(R.drawable.ic_dot);
        roleLayout.addView(dotIcon);
        // 创建角色布局中的角色文本
        roleText = ContentCardUtil.createTextView(context);
        LinearLayout.LayoutParams authorTextParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        roleText.setLayoutParams(authorTextParams);
        FontUtil.applyFont(roleText);
        roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagHeight);
        roleText.setTextColor(titleTextColor);
        roleLayout.addView(roleText);

        roleLayout.setVisibility(View.GONE);
        infoLayout.addView(roleLayout);
        // 初始化标签

        LinearLayout.LayoutParams tagScrollParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagScrollParams.bottomMargin = bottomPadding;
        // A horizontal scroll view without a scrollbar lets a tag row wider than the card be
        // dragged sideways; it stays GONE until something makes it visible.
        tagScrollView = new HorizontalScrollView(context);
        tagScrollView.setLayoutParams(tagScrollParams);
        tagScrollView.setHorizontalScrollBarEnabled(false);
        tagScrollView.setVisibility(View.GONE);
        // 添加标签的容器
        tagContainer = new LinearLayout(context);
        // The container wraps its width, so it can grow past the card's width and give the scroll
        // view content to scroll.
        LinearLayout.LayoutParams tagContainerParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        tagContainer.setGravity(Gravity.CENTER_VERTICAL);
        tagContainer.setLayoutParams(tagContainerParams);
        tagScrollView.addView(tagContainer);

        infoLayout.addView(tagScrollView);


        // In a FrameLayout, later children draw on top and get touches first, so adding
        // enterWorldLayout after infoLayout keeps the button above the content view where they
        // overlap.
        addView(infoLayout);
        addView(enterWorldLayout);
        textPaint = new Paint();
    }

    /**
     * Must run on the main thread, since it changes views directly. item.book must be non-null
     * because its cover URL and id are read unconditionally. presenter is passed through to
     * contentView.bind and is null when the holder has no WorldPresenter.
     */
    public void bind(BookCardItem item, WorldPresenter presenter) {
        // The cast requires the content view's title to sit in a LinearLayout; this same params
        // object is changed below and reapplied, so the title leaves room for the button.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) contentView.titleView.getLayoutParams();
        // A null or empty moreName hides the button even when more is true.
        if (item.more && !TextUtils.isEmpty(item.moreName)) {
            enterWorldText.setText(item.moreName);
            enterWorldLayout.setVisibility(View.VISIBLE);
            enterWorldLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    // With an empty jumpUrl the visible button does nothing when tapped.
                    if (!TextUtils.isEmpty(item.jumpUrl)) {
                        AppRouter.jump(item.jumpUrl);
                    }
                }
            });
            // Measured at the same size as enterWorldText, so the width matches the label as
            // drawn.
            textPaint.setTextSize(AppConstants.TEXT_SIZE_NORMAL_4);
            // The right margin is min(dp_100, name width) + dp_38: the capped label plus fixed
            // room for the button's paddings and arrow. For example, if dp_100 resolves to 300 px,
            // a name measuring 180 px gives 180 + dp_38, while a 420 px name is capped to 300 +
            // dp_38, matching the label's maximum width.
            params.rightMargin = Math.min(ResourceUtil.getDimen(R.dimen.dp_100), (int) textPaint.measureText(item.moreName)) + ResourceUtil.getDimen(R.dimen.dp_38);
        } else {
            enterWorldLayout.setVisibility(View.GONE);
            // Reset to zero, so a recycled view that showed the button earlier gives the title its
            // full width again.
            params.rightMargin = 0;
        }
        // Reapplying the params makes the changed margin take effect in the next layout pass.
        contentView.titleView.setLayoutParams(params);

        CardBackgroundHelper.applyCardStyle(item, this);

        // 角色 & 标签
        roleLayout.setVisibility(View.GONE);
        // Both rows are hidden on every bind, whatever the item holds.
        tagScrollView.setVisibility(View.GONE);

        // 书籍
        contentView.bind(item.book, false, presenter, 0);
        contentView.setDataSource(item);
        blurBackground.loadImageUrl(item.book.coverUrl, true, 3, AppConstants.DP_18);

        contentView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                // The tap is tracked first, with the book id as the tracked value, and then
                // routed.
                BookstoreTracker.trackModuleClick(item, item.showName, "", String.valueOf(item.book.bookId), "", "");
                // Finished books and VIP-level books open the detail page; any other book starts
                // reading directly.
                if (item.book.isFinished() || item.book.isVipLevelBook()) {
                    AppRouter.openBookDetail(item.book.bookId);
                } else {
                    AppRouter.startReading(item.book.bookId);
                }
            }
        });

        // 标题+副标题
        if (TextUtils.isEmpty(item.title) || TextUtils.isEmpty(item.content) || TextUtils.isEmpty(item.topicId)) {
            // If any of title, content or topicId is empty, all three views are hidden together;
            // listeners from an earlier bind stay attached but cannot fire because GONE views
            // receive no touches.
            titleView.setVisibility(View.GONE);
            subtitleView.setVisibility(View.GONE);
            dividerView.setVisibility(GONE);
        } else {
            // Title and subtitle each get a listener that tracks the topic id and opens the topic
            // page; the divider takes no taps.
            titleView.setVisibility(View.VISIBLE);
            subtitleView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            titleView.setText(item.title);
            subtitleView.setText(item.content);
            titleView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    BookstoreTracker.trackModuleClick(item, item.showName, "", item.topicId, "", "");
                    AppRouter.openTopicDetail(item.topicId);
                }
            });
            subtitleView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    BookstoreTracker.trackModuleClick(item, item.showName, "", item.topicId, "", "");
                    AppRouter.openTopicDetail(item.topicId);
                }
            });
        }
    }
}
