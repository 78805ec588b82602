/*
 * An overlay frame that shows one text either as a wide gradient banner (mainType) or as a small
 * bubble (any other type), each through a DialogWordView that types the text out. show picks the
 * layout, places it from x and y, where -1 centers on that axis, and makes the frame visible. A
 * tap while the text is still typing completes it; the next tap hides the frame, refreshes the
 * presenter view's action view and may show its main view. Only the main path notifies the
 * DismissListener.
 */
package com.dralaro.reader.role.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dralaro.reader.role.ui.widget.DialogWordView;
import com.dralaro.reader.widget.widget.BKNImageView;
import com.dralaro.utils.ImageUtil;
import com.dralaro.utils.ResourceUtil;
import com.dralaro.utils.ScreenUtil;
import com.brinotro.reader.R;

import constants.UiConstants;

import presenter.RoleDetailPresenter;

/**
 * 角色页弹窗
 */
public class RoleDialogView extends FrameLayout {

    /**
     * Type codes passed to show; show and the frame's click handler treat any value other than
     * mainType as a bubble.
     */
    public static int mainType = 97;
    public static int bubbleType = 98;

    public RoleDetailPresenter presenter;
    public DismissListener dismissListener;
    // 是否常驻
    public boolean keepAlive = false;
    /**
     * Last type passed to show; it decides which handler a tap on the bare frame uses.
     */
    public int type;

    public LinearLayout mainLayout;
    public DialogWordView mainWord;

    public FrameLayout bubbleLayout;
    public DialogWordView bubbleWord;

    /**
     * Used only to clamp the bubble's top margin in show.
     */
    public int minTopOffset;
    public int dialogHeight;
    /**
     * Color at both outer edges of the main banner gradient.
     */
    public int startColor;

    public RoleDialogView(Context context, RoleDetailPresenter presenter) {
        super(context);

        this.presenter = presenter;

        initViews(context);
    }

    /**
     * 取消Word的逐字打印动画
     */
    private void onMainClick() {
        if (mainWord.isAnimating()) {
            mainWord.finishAnimation();
        } else {
            // After hiding, the main view is shown unless keepAlive is set, the action view is
            // always refreshed, and the listener is notified last; a null presenter skips both
            // presenter calls.
            setVisibility(View.GONE);

            if (presenter != null && !keepAlive) {
                presenter.getView().showMainView();
            }

            if (presenter != null) {
                presenter.getView().refreshActionView();
            }

            notifyDismiss();
        }
    }

    /**
     * Same two-tap pattern as onMainClick, but it never notifies the DismissListener, and the main
     * view is shown only when type is bubbleType, whatever keepAlive is.
     */
    private void onBubbleClick() {
        if (bubbleWord.isAnimating()) {
            bubbleWord.finishAnimation();
        } else {
            setVisibility(GONE);

            if (presenter != null) {
                presenter.getView().refreshActionView();
            }

            if (type == bubbleType && presenter != null) {
                presenter.getView().showMainView();
            }
        }
    }

    private void initViews(Context context) {
        startColor = ResourceUtil.getColor(R.color.Role_Dialog_Start);
        minTopOffset = ResourceUtil.getDimen(R.dimen.dp_74);
        // Height from a 1149:1080 ratio to the screen width, so a 1080 px wide screen gives 1149
        // px.
        dialogHeight = (int) (ScreenUtil.getScreenWidth() * 1149f / 1080f);

        mainLayout = new LinearLayout(context);
        mainLayout.setPadding(UiConstants.PADDING_SIDE, UiConstants.SPACE_SECTION_SMALL, UiConstants.PADDING_SIDE, UiConstants.SPACE_SECTION_SMALL);
        mainLayout.setOrientation(LinearLayout.VERTICAL);
        mainLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutParams mainLayoutLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        mainLayoutLp.gravity = Gravity.CENTER;
        addView(mainLayout, mainLayoutLp);
        // Must follow the creation of mainLayout and the read of startColor, because it sets
        // mainLayout's background from both.
        setGradientColors(ResourceUtil.getColor(R.color.Role_Dialog_End));

        int maxMainWordWidth = ScreenUtil.getScreenWidth() - UiConstants.PADDING_SIDE * 2;
        // Keeps the divider image at a 1052:40 ratio; a 1000 px width gives 40000 / 1052 = 38 px
        // after integer division.
        int dividerHeight = maxMainWordWidth * 40 / 1052;

        BKNImageView mainDivider1 = new BKNImageView(context);
        mainDivider1.setScaleType(ImageView.ScaleType.FIT_XY);
        mainDivider1.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_dialog_line));
        LinearLayout.LayoutParams mainDivider1Lp = new LinearLayout.LayoutParams(maxMainWordWidth, dividerHeight);
        mainLayout.addView(mainDivider1, mainDivider1Lp);

        mainWord = new DialogWordView(context, true);
        LinearLayout.LayoutParams mainWordLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        mainWordLp.topMargin = UiConstants.SPACE_TINY;
        mainWordLp.leftMargin = mainWordLp.rightMargin = UiConstants.SPACE_MEDIUM;
        mainLayout.addView(mainWord, mainWordLp);

        BKNImageView mainDown = new BKNImageView(context);
        mainDown.setScaleType(ImageView.ScaleType.FIT_XY);
        mainDown.setImageDrawable(ImageUtil.getVectorDrawable(R.drawable.ic_down));
        LinearLayout.LayoutParams mainIconLp = new LinearLayout.LayoutParams(UiConstants.ICON_SIZE, UiConstants.ICON_SIZE);
        mainIconLp.topMargin = UiConstants.SPACE_SECTION_SMALL;
        mainLayout.addView(mainDown, mainIconLp);

        BKNImageView mainDivider2 = new BKNImageView(context);
        mainDivider2.setScaleType(ImageView.ScaleType.FIT_XY);
        mainDivider2.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_dialog_line));
        LinearLayout.LayoutParams mainDivider2Lp = new LinearLayout.LayoutParams(maxMainWordWidth, dividerHeight);
        mainDivider2Lp.topMargin = UiConstants.SPACE_TINY;
        mainLayout.addView(mainDivider2, mainDivider2Lp);


        bubbleLayout = new FrameLayout(context);
        // Starts hidden; show makes exactly one of the two layouts visible.
        bubbleLayout.setVisibility(View.GONE);
        LayoutParams bubbleLayoutLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        bubbleLayoutLp.gravity = Gravity.CENTER;
        addView(bubbleLayout, bubbleLayoutLp);

        LinearLayout bubbleHtLayout = new LinearLayout(context);
        bubbleHtLayout.setPadding(UiConstants.PADDING_CARD, UiConstants.SPACE_SECTION_SMALL, UiConstants.PADDING_CARD, UiConstants.SPACE_SECTION_SMALL);
        bubbleHtLayout.setBackground(ResourceUtil.getDrawable(R.drawable.shape_cardcolor_main_radius_12));
        bubbleHtLayout.setOrientation(LinearLayout.VERTICAL);
        bubbleHtLayout.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams bubbleHtLayoutLp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Shifts the bubble body down dp_17 so the dp_21 tall bubble icon added below sits at the
        // top-left and overlaps its top edge.
        bubbleHtLayoutLp.topMargin = ResourceUtil.getDimen(R.dimen.dp_17);
        bubbleLayout.addView(bubbleHtLayout, bubbleHtLayoutLp);

        int maxBubbleWidth = ResourceUtil.getDimen(R.dimen.dp_106);
        bubbleWord = new DialogWordView(context, false);
        LinearLayout.LayoutParams bubbleWordLp = new LinearLayout.LayoutParams(maxBubbleWidth, LayoutParams.WRAP_CONTENT);
        bubbleHtLayout.addView(bubbleWord, bubbleWordLp);

        BKNImageView bubbleIcon = new BKNImageView(context);
        bubbleIcon.setScaleType(ImageView.ScaleType.FIT_XY);
        bubbleIcon.setImageDrawable(ResourceUtil.getDrawable(R.drawable.role_bubble));
        FrameLayout.LayoutParams bubbleIconLp = new FrameLayout.LayoutParams(UiConstants.PADDING_CARD, ResourceUtil.getDimen(R.dimen.dp_21));
        bubbleIconLp.leftMargin = UiConstants.SPACE_SMALL;
        bubbleLayout.addView(bubbleIcon, bubbleIconLp);

        bindClickListeners();
    }

    @SuppressLint("ClickableViewAccessibility")
    private void bindClickListeners() {
        // Taps on the banner or bubble go to their own handler; taps elsewhere on the frame
        // dispatch by type.
        mainLayout.setOnClickListener(view -> onMainClick());
        bubbleLayout.setOnClickListener(view -> onBubbleClick());
        setOnClickListener(view -> {
            if (type == mainType) {
                onMainClick();
            } else {
                onBubbleClick();
            }
        });
    }

    /**
     * Reads the field once so the null check and the call use the same listener.
     */
    public void notifyDismiss() {
        DismissListener dismissListener = this.dismissListener;
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * x and y are margins in pixels inside this frame. For a bubble, y is capped at screen height
     * minus dialogHeight minus minTopOffset, so with 2000, 1149 and 200 px a y of 900 becomes 651.
     * With no y, the bubble centers fully when x is also -1, otherwise only vertically.
     */
    public void show(String text, boolean keepAlive, int type, int x, int y, DismissListener dismissListener) {
        this.type = type;
        this.keepAlive = keepAlive;
        this.dismissListener = dismissListener;

        if (type == mainType) {
            mainLayout.setVisibility(View.VISIBLE);
            bubbleLayout.setVisibility(View.GONE);

            mainWord.setText(text);

            LayoutParams layoutParams = (LayoutParams) mainLayout.getLayoutParams();
            if (x != -1) {
                layoutParams.leftMargin = x;
            } else {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            }

            if (y != -1) {
                layoutParams.topMargin = y;
            } else {
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
            }
        } else {
            mainLayout.setVisibility(View.GONE);
            bubbleLayout.setVisibility(View.VISIBLE);

            bubbleWord.setText(text);

            LayoutParams layoutParams = (LayoutParams) bubbleLayout.getLayoutParams();
            if (x != -1) {
                layoutParams.leftMargin = x;
            } else {
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            }

            if (y != -1) {
                y = Math.min(ScreenUtil.getScreenHeight() - dialogHeight - minTopOffset, y);
                layoutParams.topMargin = y;
            } else {
                layoutParams.gravity = x != -1 ? Gravity.CENTER_VERTICAL : Gravity.CENTER;
            }
        }

        setVisibility(View.VISIBLE);
    }

    /**
     * 渐变色
     */
    public void setGradientColors(int endColor) {
        GradientDrawable drawable = new GradientDrawable();
        int[] colors = {startColor, endColor, endColor, endColor, endColor, startColor};
        drawable.setColors(colors);
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setOrientation(GradientDrawable.Orientation.LEFT_RIGHT);
        mainLayout.setBackground(drawable);
    }

    /**
     * Called from notifyDismiss, which runs only when the main banner is dismissed.
     */
    public interface DismissListener {
        void onDismiss();
    }
}
