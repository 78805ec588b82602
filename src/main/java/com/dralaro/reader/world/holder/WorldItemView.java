/*
 * Builds an image-led card in code. A blurred copy of the item image fills the frame, and a
 * rounded cover, two thirds as tall as the screen width less DP_16, sits over it. A column
 * overlays the cover's lower edge with a gradient strip holding the topic title and summary, then
 * a divider and hidden role and tag rows. bind fills the card and starts an asynchronous image
 * load. The bitmap feeds the cover and the blur view, whose reported primary colour tints the
 * gradient and the button; the imageUrl field ties results to the latest bind.
 */
package com.dralaro.reader.world.holder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dralaro.reader.widget.image.RoundImageView;
import com.dralaro.reader.widget.view.BlurImageView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import app.ui.card.ContentCardUtil;

import app.api.AppConstants;

import app.feed.BookCardItem;

import app.image.ImageCallback;
import app.image.ImageLoader;

import app.permission.AppRouter;

import app.bookstore.util.BookstoreTracker;

import app.ui.CardBackgroundHelper;
import app.ui.FontUtil;

/**
 * Views are created once in initViews; enterWorldBackground, overlayGradient and imageUrl also
 * carry state between bind and the image callbacks it starts.
 */
public class WorldItemView extends FrameLayout {

    /**
     * 顶部区域
     */
    public Context context;
    /**
     * Drawn first, under every other child; bind hands it the loaded bitmap and listens for the
     * primary colour it reports.
     */
    public BlurImageView blurBackground;
    /**
     * Fixed-height cover drawn over the blur background; its height also positions the info strip.
     */
    public RoundImageView coverImage;
    public LinearLayout enterWorldLayout;
    public TextView enterWorldText;

    /**
     * 内容区域
     */
    public LinearLayout infoLayout;
    public TextView titleView;
    public TextView subtitleView;
    public View dividerView;

    /**
     * 角色
     */
    public LinearLayout roleInfoLayout;
    public TextView roleText;

    /**
     * 标签
     */
    public HorizontalScrollView tagScrollView;
    public LinearLayout tagContainer;

    public int bottomPadding;
    public int sideMargin;
    public int cornerRadius;

    /**
     * Kept as fields so the image callback can recolour them after the load. Until then the button
     * has only its stroke and no fill, and the gradient has no colours.
     */
    public GradientDrawable enterWorldBackground;
    public GradientDrawable overlayGradient;
    /**
     * Scratch variable reused through initViews. Each assignment creates a new params object for
     * the next child, so reassigning it never changes a child already set up; after initViews it
     * refers to tagContainer's params.
     */
    public LinearLayout.LayoutParams layoutParams;
    /**
     * URL of the latest bind; the image callbacks compare against it and drop results that belong
     * to an earlier item.
     */
    public String imageUrl;

    public WorldItemView(@NonNull Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Sizes are pixels from AppConstants and dimension resources. Children go into the frame in
     * the order blur, cover, enter-world button, content column, so the column is drawn over the
     * button where they overlap.
     */
    private void initViews() {

        int dividerHeight = ResourceUtil.getDimen(R.dimen.divider_line); // 获取 divider_line 的尺寸
        int enterWorldImgPadding = AppConstants.DP_4;
        int enterWorldImgSize = AppConstants.DP_5;
        bottomPadding = AppConstants.DP_8; // 初始化变量 bottomPadding，值为 DP_8，用于设置底部的 padding
        int enterWorldImgSizeIncludePadding = AppConstants.DP_10;
        int enterWorldLayoutPadding = AppConstants.DP_12;
        int textPaddingSize = AppConstants.DP_16;
        cornerRadius = AppConstants.DP_18;
        int enterWorldMargin = AppConstants.TOP_MARGIN;
        int enterWorldHeight = AppConstants.DP_24;
        int tagHeight = ResourceUtil.getDimen(R.dimen.dp_26);
        int contentLayoutHeight = ResourceUtil.getDimen(R.dimen.dp_120);
        int tagTextSize = ResourceUtil.getDimen(R.dimen.TextSize_BKN12);
        int titleTextColor = AppConstants.COLOR_TEXT_FLOAT_WHITE;
        int subtitleTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite2nd);
        int enterWorldTextColor = ResourceUtil.getColor(R.color.Text_FloatWhite3rd);
        int dividerColor = ResourceUtil.getColor(R.color.DividedLine_FloatImg);
        // Every text row and the button use DP_16 as their side inset here.
        sideMargin = textPaddingSize;

        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // 初始化模糊背景
        blurBackground = new BlurImageView(context, 1.0f);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        blurBackground.setLayoutParams(params);
        addView(blurBackground);

        // 初始化封面
        coverImage = new RoundImageView(context);
        // Cover height is (screen width - DP_16) * 2 / 3 with integer division. For example, a
        // 1080 px screen where DP_16 is 48 px gives 1032 * 2 / 3 = 688 px.
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, (ScreenUtil.getScreenWidth() - AppConstants.DP_16) * 2 / 3);
        coverImage.setLayoutParams(imageParams);
        coverImage.setRadiusAndMode(AppConstants.DP_18, 2);
        coverImage.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(coverImage);

        // 初始化进入世界按钮
        enterWorldLayout = new LinearLayout(context);
        LayoutParams enterWorldParams = new LayoutParams(LayoutParams.WRAP_CONTENT, enterWorldHeight);
        enterWorldParams.gravity = Gravity.RIGHT;
        enterWorldParams.topMargin = enterWorldMargin;
        enterWorldParams.rightMargin = sideMargin;
        enterWorldLayout.setPadding(enterWorldLayoutPadding, 0, enterWorldLayoutPadding, 0);
        enterWorldLayout.setOrientation(LinearLayout.HORIZONTAL);
        enterWorldLayout.setLayoutParams(enterWorldParams);
        enterWorldLayout.setGravity(Gravity.CENTER_VERTICAL);
        enterWorldBackground = new GradientDrawable();
        // Thin DividedLine-coloured outline; the fill colour is only set later from the blur
        // colour.
        enterWorldBackground.setStroke(ResourceUtil.getDimen(R.dimen.dp_0_5), ResourceUtil.getColor(R.color.DividedLine));
        // The eight values are x and y radii for each of the four corners, so every corner gets
        // DP_12.
        enterWorldBackground.setCornerRadii(new float[]{enterWorldLayoutPadding, enterWorldLayoutPadding, enterWorldLayoutPadding, enterWorldLayoutPadding, enterWorldLayoutPadding, enterWorldLayoutPadding, enterWorldLayoutPadding, enterWorldLayoutPadding}); // 设置圆角
        // Alpha 204 of 255 makes the button background about 80% opaque, stroke and fill alike.
        enterWorldBackground.setAlpha(204);
        enterWorldLayout.setBackground(enterWorldBackground);
        enterWorldText = ContentCardUtil.createTextView(context);
        LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        enterWorldText.setLayoutParams(textParams);
        enterWorldText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        enterWorldText.setTextColor(subtitleTextColor);
        enterWorldText.setText(ResourceUtil.getString(R.string.enter_world));
        enterWorldText.setSingleLine();
        enterWorldLayout.addView(enterWorldText);
        BKNImageView enterWorldImg = new BKNImageView(context);
        layoutParams = new LinearLayout.LayoutParams(enterWorldImgSizeIncludePadding, enterWorldImgSizeIncludePadding);
        layoutParams.leftMargin = enterWorldImgPadding;
        enterWorldImg.setLayoutParams(layoutParams);
        enterWorldImg.setScaleType(ImageView.ScaleType.FIT_XY);
        Drawable drawable = ImageUtil.getVectorDrawable(R.drawable.ic_arrow_right, enterWorldTextColor); // 根据 enterWorldTextColor 生成一个箭头图标
        enterWorldImg.setImageDrawable(drawable); // 设置 enterWorldImg 的图像为一个箭头图标Drawable
        enterWorldLayout.addView(enterWorldImg);
        addView(enterWorldLayout);

        // 初始化内容区域
        LinearLayout containerLayout = new LinearLayout(context);
        containerLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        containerLayout.setOrientation(LinearLayout.VERTICAL);

        // 初始化信息区域，渐变背景贴在封面底部
        infoLayout = new LinearLayout(context);
        overlayGradient = new GradientDrawable();
        // BOTTOM_TOP means the first gradient colour is at the bottom and the last at the top.
        overlayGradient.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        infoLayout.setBackground(overlayGradient);
        // The strip is dp_120 tall, and a top margin of cover height minus that puts its bottom
        // edge on the cover's bottom edge. For example, a 688 px cover and a 360 px strip give a
        // 328 px margin; a cover shorter than dp_120 would make the margin negative.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, contentLayoutHeight); //120
        layoutParams.topMargin = coverImage.getLayoutParams().height - contentLayoutHeight;
        infoLayout.setLayoutParams(layoutParams);
        infoLayout.setOrientation(LinearLayout.VERTICAL);
        // Bottom gravity stacks title and summary against the strip's lower edge, so short text
        // leaves the faded upper part empty.
        infoLayout.setGravity(Gravity.BOTTOM);
        containerLayout.addView(infoLayout);
        // 初始化标题
        titleView = ContentCardUtil.createTextView(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        titleView.setLayoutParams(layoutParams);
        titleView.setPadding(sideMargin, enterWorldLayoutPadding, sideMargin, bottomPadding);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_5);
        titleView.getPaint().setFakeBoldText(true);
        titleView.setTextColor(titleTextColor);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setSingleLine();
        infoLayout.addView(titleView);
        // 初始化副标题
        subtitleView = ContentCardUtil.createTextView(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Bottom padding of cornerRadius (DP_18) spaces the summary from the strip's rounded
        // bottom edge.
        subtitleView.setPadding(sideMargin, 0, sideMargin, cornerRadius);
        subtitleView.setLayoutParams(layoutParams);
        subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_4);
        subtitleView.setTextColor(subtitleTextColor);
        subtitleView.setEllipsize(TextUtils.TruncateAt.END);
        subtitleView.setLineSpacing(ResourceUtil.getDimen(R.dimen.LineSpace_Normal4), 1.0f);
        subtitleView.setMaxLines(3);
        infoLayout.addView(subtitleView);
        // 分割线下
        dividerView = new View(context);
        // Unlike the title rows, the divider belongs to the outer column, directly under the
        // strip, so it sits just below the cover.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, dividerHeight);
        layoutParams.setMargins(sideMargin, 0, sideMargin, 0);
        dividerView.setLayoutParams(layoutParams);
        dividerView.setBackgroundColor(dividerColor);
        containerLayout.addView(dividerView);
        // 初始化角色
        roleInfoLayout = new LinearLayout(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // A top margin of cornerRadius separates the role row from the divider above it.
        layoutParams.setMargins(0, cornerRadius, 0, 0);
        roleInfoLayout.setLayoutParams(layoutParams);
        roleInfoLayout.setGravity(Gravity.CENTER_VERTICAL);
        roleInfoLayout.setOrientation(LinearLayout.HORIZONTAL);
        roleInfoLayout.setPadding(sideMargin, 0, 0, bottomPadding);
        // 创建角色布局中的主要角色标题
        TextView mainRoleTitle = ContentCardUtil.createTextView(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mainRoleTitle.setLayoutParams(layoutParams);
        mainRoleTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_HEADER_4);
        mainRoleTitle.getPaint().setFakeBoldText(true);
        mainRoleTitle.setTextColor(titleTextColor);
        mainRoleTitle.setEllipsize(TextUtils.TruncateAt.END);
        mainRoleTitle.setSingleLine();
        mainRoleTitle.setText(ResourceUtil.getString(R.string.main_role));
        roleInfoLayout.addView(mainRoleTitle);
        // 添加角色布局的点
        BKNImageView dotIcon = new BKNImageView(context);
        layoutParams = new LinearLayout.LayoutParams(enterWorldImgPadding, enterWorldImgPadding);
        layoutParams.leftMargin = enterWorldImgPadding;
        layoutParams.rightMargin = enterWorldImgSize;
        dotIcon.setLayoutParams(layoutParams);
        dotIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        dotIcon.setImageResource(R.drawable.ic_dot);
        roleInfoLayout.addView(dotIcon);
        // 创建角色布局中的角色文本
        roleText = ContentCardUtil.createTextView(context);
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        roleText.setLayoutParams(layoutParams);
        FontUtil.applyFont(roleText);
        roleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tagTextSize);
        roleText.setTextColor(titleTextColor);
        roleInfoLayout.addView(roleText);

        // Starts hidden, and bind hides it again on every call.
        roleInfoLayout.setVisibility(View.GONE);
        containerLayout.addView(roleInfoLayout);

        layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The tag strip reserves dp_26 below itself through its bottom margin.
        layoutParams.bottomMargin = tagHeight;
        tagScrollView = new HorizontalScrollView(context);
        tagScrollView.setLayoutParams(layoutParams);
        tagScrollView.setHorizontalScrollBarEnabled(false);
        tagScrollView.setVisibility(View.GONE);
        // 添加标签的容器
        tagContainer = new LinearLayout(context);
        // Wrap width lets the tag row grow past the card, which gives the scroll view something to
        // scroll.
        layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagContainer.setOrientation(LinearLayout.HORIZONTAL);
        tagContainer.setGravity(Gravity.CENTER_VERTICAL);
        tagContainer.setLayoutParams(layoutParams);
        tagScrollView.addView(tagContainer);

        containerLayout.addView(tagScrollView);

        // Added last, so the column and its strip are drawn above the cover and the button.
        addView(containerLayout);
    }

    /**
     * Resets every part a previous item may have changed, then starts the image load. The title
     * section is settled synchronously, while the bitmap and colours arrive later through the
     * callback. Must run on the main thread.
     */
    public void bind(BookCardItem item) {
        // 世界按钮
        if (item.more && !TextUtils.isEmpty(item.moreName)) {
            // Shown only when more is true and moreName is non-empty; a tap jumps only if jumpUrl
            // is non-empty.
            enterWorldLayout.setVisibility(View.VISIBLE);
            enterWorldText.setText(item.moreName);
            enterWorldLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    if (!TextUtils.isEmpty(item.jumpUrl)) {
                        AppRouter.jump(item.jumpUrl);
                    }
                }
            });
        } else {
            enterWorldLayout.setVisibility(View.GONE);
        }

        // Restores visibility that a drawable result in an earlier bind of this recycled view may
        // have set to GONE.
        setVisibility(View.VISIBLE);
        CardBackgroundHelper.applyCardStyle(item, this);

        // 角色
        roleInfoLayout.setVisibility(View.GONE);

        // 标签
        tagScrollView.setVisibility(View.GONE);

        // 分割线
        dividerView.setVisibility(View.GONE);

        // 封面+模糊背景
        coverImage.setRadiusAndMode(cornerRadius, 1);

        // Radii are x,y pairs for top-left, top-right, bottom-right and bottom-left, so only the
        // strip's bottom corners are rounded, by cornerRadius, matching the cover's lower edge.
        overlayGradient.setCornerRadii(new float[]{0, 0, 0, 0, cornerRadius, cornerRadius, cornerRadius, cornerRadius});// 更新圆角半径

        // 封面+模糊背景
        imageUrl = item.imageUrl;
        // RGB_565 decodes two bytes per pixel and has no alpha channel.
        ImageLoader.loadPathFull(item.imageUrl, new ImageCallback() {
            @Override
            public void onBitmapLoaded(String url, @NonNull Bitmap bitmap) {
                // If the view was rebound meanwhile, the result is dropped. For example, bind A
                // then bind B sets imageUrl to B, so A's bitmap arriving late fails this check and
                // cannot overwrite B's cover.
                if (!TextUtils.equals(url, imageUrl)) {
                    return;
                }
                coverImage.setImageBitmap(bitmap);
                // Registered before setBlurImage starts work on the bitmap. The reported colour
                // becomes the solid bottom of the gradient and the button's fill.
                blurBackground.setListener(primaryColor -> {
                    // 0x00ffffff has zero alpha, so the strip fades from the primary colour to
                    // fully transparent at its top.
                    overlayGradient.setColors(new int[]{primaryColor, 0x00ffffff});
                    enterWorldBackground.setColor(primaryColor);
                });

                blurBackground.setBlurImage(item.imageUrl, bitmap, true, 3);
            }

            @Override
            public void onDrawableLoaded(String url, @Nullable Drawable drawable) {
                if (!TextUtils.equals(url, imageUrl)) {
                    return;
                }
                // A drawable result for the current URL hides the whole card and zeroes its
                // padding, so it takes no space in the list.
                setVisibility(GONE);
                setPadding(0, 0, 0, 0);
            }
        }, 1080, 1920, Bitmap.Config.RGB_565);

        // 标题+副标题
        if (TextUtils.isEmpty(item.title) || TextUtils.isEmpty(item.content) || TextUtils.isEmpty(item.topicId)) {
            // With any of title, content or topicId empty, the text and divider are hidden; the
            // strip stays visible over the cover, so its tap listener is cleared.
            subtitleView.setVisibility(View.GONE);
            titleView.setVisibility(View.GONE);
            dividerView.setVisibility(GONE);
            infoLayout.setOnClickListener(null);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            titleView.setVisibility(View.VISIBLE);
            dividerView.setVisibility(View.VISIBLE);
            titleView.setText(item.title);
            subtitleView.setText(item.content);
            // Here the whole strip is the tap target, rather than the separate text rows.
            infoLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                @Override
                public void onAvoidQuickClick(View v) {
                    BookstoreTracker.trackModuleClick(item, item.showName, "", item.topicId, "", "");
                    AppRouter.openTopicDetail(item.topicId);
                }
            });
        }
    }
}
