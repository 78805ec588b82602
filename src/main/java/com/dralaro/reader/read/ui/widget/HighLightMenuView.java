/*
 * Shows a popup over the whole parent for a text selection. It holds a text item next to a small
 * drawn arrow at the anchor point, and a container of face icons with an optional AI draw action
 * that scales and fades in beside it. showMenu() or showMenuWithSubText() must come first. It sets
 * the text, the listener, the measured textWidth and whether the action row is visible. showAt()
 * then clamps positions to the given bounds, lays out the children through their margins, and
 * starts the animation. Every click hides the view: the empty area calls onDismiss(), the text
 * reports -1, the action reports -2, and a face reports its id.
 */
package com.dralaro.reader.read.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import analytics.SwitchConfig;

import app.api.AppConstants;
import viewfactory.TextViewFactory;
import app.ui.ImageHelper;
import app.reading.helper.CommentFace;

import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ClickUtil;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import reader.ad.ReadConfig;

public class HighLightMenuView extends FrameLayout {
    /**
     * Each click hides the menu before calling the listener, so an implementation sees it already
     * gone.
     */
    public interface MenuListener {
        void onDismiss();

        void onItemClick(int itemId);
    }

    public ValueAnimator animator;
    public MenuListener listener;
    public TextView mainText;
    public LinearLayout iconContainer; // 表情图标容器
    public LinearLayout actionLayout; // ai 画功能
    public String subText; // ai 文案
    public View divider; // 分割线
    public TextView secondaryText; // ai 文案
    public BKNImageView aiIcon; // ai Icon
    /**
     * Set by showAt(); it decides both the arrow direction and which way the animation slides the
     * container.
     */
    public boolean showBelow = false; // 菜单方向
    public int itemHeight;
    public int textWidth;
    /**
     * Fills the arrow; showAt() sets its color for the current theme.
     */
    public Paint paint;

    /**
     * Rebuilt by each showAt() and drawn beneath the children; null until the first showAt(), so
     * nothing is drawn before then.
     */
    public Path arrowPath;
    public int arrowSize;
    public int containerHeight;
    public int containerGap;
    /**
     * centered, translationLimit and anchorX drive the animator's horizontal slide, and showAt()
     * sets all three.
     */
    public boolean centered = true; // 是否居中
    public int translationLimit = 0;
    public int anchorX = 0; // 箭头锚点 x
    public int horizontalPadding;

    public Drawable lightBackground;
    public Drawable nightBackground;

    public Context context;

    public HighLightMenuView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public HighLightMenuView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HighLightMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public HighLightMenuView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr,
            int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    /**
     * Builds every child in code and starts hidden. The view fills its parent, so a click anywhere
     * outside the items reaches the dismiss listener.
     */
    private void init(Context context) {
        this.context = context;
        horizontalPadding = AppConstants.DP_12;
        setVisibility(GONE);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        lightBackground = ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Reading_Bg_Tips));
        nightBackground = ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_8, ResourceUtil.getColor(R.color.Reading_Bg_Tips_night));

        itemHeight = ResourceUtil.getDimen(R.dimen.dp_39);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, itemHeight);
        // mainText gets LinearLayout params, but addView converts them to FrameLayout params that
        // keep the itemHeight height; showAt() later casts these and edits their margins.
        mainText = TextViewFactory.createTextView(context);
        mainText.setLayoutParams(lp);
        mainText.setGravity(Gravity.CENTER);
        mainText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_2);
        mainText.setIncludeFontPadding(false);
        addView(mainText);

        // showAt() resets containerHeight and containerGap to these same values at its start.
        containerHeight = ResourceUtil.getDimen(R.dimen.dp_40);
        containerGap = AppConstants.DP_8;
        FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, containerHeight);
        iconContainer = new LinearLayout(context);
        iconContainer.setOrientation(LinearLayout.HORIZONTAL);
        // This background is chosen from night mode here and again on each showAt().
        iconContainer.setBackground(ResourceUtil.getDrawable(ReadConfig.isNightMode() ? R.drawable.shape_read_bg_tips_radius8_night : R.drawable.shape_read_bg_tips_radius8));
        iconContainer.setPadding(AppConstants.DP_9, 0, 0, 0);
        addView(iconContainer, containerLp);

        // actionLayout is not attached here. showAt() places it inside iconContainer only when
        // faces are shown, subText is set and the AI draw switch is on.
        actionLayout = new LinearLayout(context);
        actionLayout.setGravity(Gravity.CENTER_VERTICAL);
        actionLayout.setOrientation(LinearLayout.HORIZONTAL);

        // 分割线
        divider = new View(context);
        lp = new LinearLayout.LayoutParams(AppConstants.DP_1, AppConstants.DP_12);
        actionLayout.addView(divider, lp);

        // ai Icon
        lp = new LinearLayout.LayoutParams(AppConstants.DP_24, AppConstants.DP_24);
        lp.leftMargin = AppConstants.DP_18;
        aiIcon = new BKNImageView(context);
        aiIcon.setImageDrawable(ImageHelper.loadVectorDrawable(R.drawable.icon_ai_draw));
        aiIcon.setLayoutParams(lp);
        actionLayout.addView(aiIcon, lp);

        // ai 文本
        lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.leftMargin = AppConstants.DP_4;
        lp.rightMargin = AppConstants.DP_18;
        secondaryText = TextViewFactory.createTextView(context);
        secondaryText.setGravity(Gravity.CENTER);
        secondaryText.setTextSize(TypedValue.COMPLEX_UNIT_PX, AppConstants.TEXT_SIZE_NORMAL_3);
        secondaryText.setIncludeFontPadding(false);
        actionLayout.addView(secondaryText, lp);

        arrowSize = AppConstants.DP_5;
        paint = new Paint();
        paint.setAntiAlias(true);

        setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onDismiss();
                }
            }
        });

        // The text item reports -1 and the action row -2, while face clicks report ids taken from
        // CommentFace.
        mainText.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onItemClick(-1);
                }
            }
        });

        actionLayout.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
            @Override
            public void onAvoidQuickClick(View v) {
                setVisibility(GONE);
                if (listener != null) {
                    listener.onItemClick(-2);
                }
            }
        });

        // initMenuItems() has an empty body here, so this call has no effect.
        initMenuItems();

        // Over 200 ms the container scales from 0.4 to 1 and fades in while sliding back to 0 from
        // a vertical offset. The offset is the gap plus 3/10 of the container height; with an 8 px
        // gap and a 40 px container it starts 20 px away.
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(200);
        animator.addUpdateListener(animation -> {
            float ratio = animation.getAnimatedFraction();
            iconContainer.setScaleX(ratio * 0.6f + 0.4f);
            iconContainer.setScaleY(ratio * 0.6f + 0.4f);
            iconContainer.setAlpha(ratio);
            // With showBelow the container sits below the text, so it starts shifted up. Otherwise
            // it sits above the text and starts shifted down.
            if (showBelow) {
                iconContainer.setTranslationY((ratio - 1) * (containerGap + containerHeight * 3 / 10f));
            } else {
                iconContainer.setTranslationY((1 - ratio) * (containerGap + containerHeight * 3 / 10f));
            }
            // When showAt() pinned the container to an edge, it starts with its center on anchorX
            // and slides to the pinned spot. The distance it travels is translationLimit minus
            // anchorX.
            if (!centered) {
                iconContainer.setTranslationX((ratio - 1) * (translationLimit - anchorX));
            }
        });
    }


    public void initMenuItems() {
    }

    /**
     * Height of the whole stack: text, arrow, gap and container. After a showAt() without icons,
     * the last two are 0.
     */
    public int getTotalHeight() {
        return itemHeight + arrowSize + containerGap + containerHeight;
    }

    /**
     * The arrow is drawn before the children so they paint over it.
     */
    @Override
    public void dispatchDraw(Canvas canvas) {
        drawArrow(canvas);
        super.dispatchDraw(canvas);
    }

    private void drawArrow(Canvas canvas) {
        if (arrowPath != null) {
            canvas.drawPath(arrowPath, paint);
        }
    }

    /**
     * Same as showMenuWithSubText() with no subText, which hides the action row.
     */
    public void showMenu(String text, MenuListener listener) {
        showMenuWithSubText(text, null, listener);
    }

    public void showMenuWithSubText(String text, String subText, MenuListener listener) {
        this.subText = subText;
        this.listener = listener;
        mainText.setText(text);
        mainText.setPadding(horizontalPadding, 0, horizontalPadding, 0);
        // Measured width plus padding on both sides, which showAt() uses to center the text on the
        // arrow; a null text counts as zero width.
        textWidth = horizontalPadding * 2 + (text == null ? 0 : (int) mainText.getPaint().measureText(text));
        if (TextUtils.isEmpty(subText)) {
            actionLayout.setVisibility(GONE);
        } else {
            actionLayout.setVisibility(VISIBLE);
            secondaryText.setText(subText);
        }
    }

    /**
     * (x, y) is the arrow tip in this view's coordinates, minX and maxX bound the items
     * horizontally, and hideIcon suppresses the face container.
     */
    public void showAt(int x, int y, boolean showBelow, int minX, int maxX, boolean hideIcon) {
        // Restored here because an earlier call without icons set both to 0.
        containerHeight = ResourceUtil.getDimen(R.dimen.dp_40);
        containerGap = AppConstants.DP_8;
        // Above the anchor, y is moved down so the arrow, text, gap and container plus dp_4 fit
        // below the status bar. Below it, y is moved up so the same stack fits above the screen
        // bottom.
        if (!showBelow) {
            y = Math.max(AppConstants.STATUS_BAR_HEIGHT + containerGap + containerHeight + itemHeight + arrowSize + ResourceUtil.getDimen(R.dimen.dp_4), y);
        }

        if (showBelow) {
            y = Math.min(ScreenUtil.getScreenHeight() - (arrowSize + itemHeight + containerGap + containerHeight), y);
        }

        this.anchorX = x;
        this.showBelow = showBelow;
        boolean nightMode = ReadConfig.isNightMode();
        int color = nightMode ? ResourceUtil.getColor(R.color.Reading_Text_FloatWhite_night)
                : ResourceUtil.getColor(R.color.Reading_Text_FloatWhite);

        paint.setColor(nightMode ? ResourceUtil.getColor(R.color.Reading_Bg_Tips_night) : ResourceUtil.getColor(R.color.Reading_Bg_Tips));
        mainText.setBackground(nightMode ? nightBackground : lightBackground);
        iconContainer.setBackground(ResourceUtil.getDrawable(nightMode ? R.drawable.shape_read_bg_tips_radius8_night : R.drawable.shape_read_bg_tips_radius8));
        mainText.setTextColor(color);

        // Only styled when showMenuWithSubText() made the action row visible.
        if (actionLayout.getVisibility() == VISIBLE) {
            // ai 绘画,初始化颜色
            secondaryText.setTextColor(color);
            int dividerColor = nightMode ? ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3_night)
                    : ResourceUtil.getColor(R.color.Reading_Text_FloatWhite3);
            divider.setBackground(ImageUtil.getShapeRoundBg(0, 0, AppConstants.DP_1, dividerColor));
        }

        // The arrow x keeps paddingX away from the bounds. With minX 20, maxX 1000 and paddingX
        // 30, an x of 10 becomes 50 and an x of 990 becomes 950.
        int paddingX = ResourceUtil.getDimen(R.dimen.dp_15);
        if (x < minX + paddingX) { // 左间距
            x = minX + paddingX;
        } else if (x + paddingX + minX > maxX) { // 右间距
            x = maxX - minX - paddingX;
        }
        // The arrow tip sits at (x, y) and its base, 2 * arrowSize wide, lies arrowSize closer to
        // the text. y then holds the base line, which the text and container positions build on.
        arrowPath = new Path();
        arrowPath.moveTo(x, y);
        y = showBelow ? y + arrowSize : y - arrowSize;
        arrowPath.lineTo(x - arrowSize, y);
        arrowPath.lineTo(x + arrowSize, y);
        arrowPath.close();
        // The text is centered on the clamped x and kept inside the same bounds. Its top sits at
        // the arrow base when shown below, or itemHeight above it otherwise.
        int textX = x - textWidth / 2;
        if (textX < minX) {
            textX = minX;
        } else if (textX + textWidth + minX > maxX) {
            textX = maxX - minX - textWidth;
        }
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mainText.getLayoutParams();
        params.leftMargin = textX;
        params.gravity = Gravity.TOP | Gravity.START;
        params.topMargin = showBelow ? y : y - itemHeight;
        // Cleared on every call so faces and the action row from an earlier show are not added
        // twice.
        iconContainer.removeAllViews();

        int actionTotalWidth = 0; // 内容占的总宽
        // Faces appear only when hideIcon is false and CommentFace has a selection. Each face is
        // dp_42 wide and adds that to the width used for centering.
        if (!hideIcon && CommentFace.hasSelectedFaces()) {
            iconContainer.setVisibility(VISIBLE);
            FrameLayout.LayoutParams faceContainerLp = new FrameLayout.LayoutParams(ResourceUtil.getDimen(R.dimen.dp_42), ViewGroup.LayoutParams.MATCH_PARENT);

            int selectedFaceCount = CommentFace.getSelectedFaces().length;
            for (int i = 0; i < selectedFaceCount; i++) {
                BKNImageView portraitView = new BKNImageView(context);
                portraitView.setPadding(AppConstants.DP_9, AppConstants.DP_8, AppConstants.DP_9, AppConstants.DP_8);
                portraitView.setAlpha(nightMode ? 0.5f : 1.0f);
                portraitView.setImageDrawable(ImageHelper.loadVectorDrawable(CommentFace.getSelectedFaces()[i].second));
                // The index is captured so the face id is read again from CommentFace at click
                // time.
                final int faceId = i;
                portraitView.setOnClickListener(new ClickUtil.OnAvoidQuickClickListener() {
                    @Override
                    public void onAvoidQuickClick(View v) {
                        setVisibility(GONE);
                        if (listener != null) {
                            listener.onItemClick(CommentFace.getSelectedFaces()[faceId].first);
                        }
                    }
                });
                if (i == selectedFaceCount - 1) {
                    faceContainerLp.rightMargin = AppConstants.DP_9;
                }
                iconContainer.addView(portraitView, faceContainerLp);
                actionTotalWidth += ResourceUtil.getDimen(R.dimen.dp_42);
            }

            if (!TextUtils.isEmpty(subText) && SwitchConfig.isAiDrawEnabled()) {
                FrameLayout.LayoutParams actionLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, containerHeight);
                iconContainer.addView(actionLayout, actionLp);
                aiIcon.setAlpha(nightMode ? 0.5f : 1.0f);
                // Adds the action row's divider, icon, margins and measured subText, matching the
                // sizes set in init().
                actionTotalWidth += AppConstants.DP_1 + AppConstants.DP_18 + AppConstants.DP_24 + AppConstants.DP_4 + (int) secondaryText.getPaint().measureText(subText) + AppConstants.DP_18;
            }
            // This extra width is added once, whether or not the action row is shown.
            actionTotalWidth += AppConstants.DP_18;
        } else {
            iconContainer.setVisibility(GONE);
            // Zeroing these removes the container's space from this layout and from
            // getTotalHeight(). The next showAt() restores them at its start.
            containerHeight = 0;
            containerGap = 0;
        }

        if (iconContainer != null) {
            FrameLayout.LayoutParams containerLp = (FrameLayout.LayoutParams) iconContainer.getLayoutParams();
            // The container is centered on x like the text. If it would cross minX or maxX, it is
            // pinned there, centered is cleared, and translationLimit holds its final center.
            // Example: width 200, x 60, minX 20 gives -40, pinned to 20 with limit 120, so the
            // slide starts 60 px left. Otherwise it is centered on the raw anchorX.
            int containerX = x - actionTotalWidth / 2;
            if (containerX < minX) {
                // 超过左边界
                centered = false;
                containerX = minX;
                translationLimit = minX + actionTotalWidth / 2;
            } else if (containerX + actionTotalWidth + minX > maxX) {
                // 超过右边界
                containerX = maxX - minX - actionTotalWidth;
                centered = false;
                translationLimit = maxX - minX - actionTotalWidth / 2;
            } else {
                // 居中
                containerX = anchorX - actionTotalWidth / 2;
                centered = true;
                translationLimit = anchorX;
            }

            containerLp.leftMargin = containerX;
            // With showBelow the container goes one gap below the text. Otherwise it goes one gap
            // above it.
            containerLp.topMargin = showBelow ? y + itemHeight + containerGap : y - itemHeight - containerGap - containerHeight;

            // 开启动画
            animator.start();
        }

        // Made visible last, after every margin, color and background is set.
        setVisibility(VISIBLE);
    }
}
