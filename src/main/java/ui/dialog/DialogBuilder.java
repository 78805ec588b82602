/*
 * Collects every option for a BaseDialog in public mutable fields with chained setters. create
 * then passes the builder itself to BaseDialog, whose constructor reads each value through the
 * getters once. Numeric options start at UNSET, which BaseDialog treats as use-the-default. The
 * getters for theme, animation and background resolve their own defaults. Header, body and footer
 * can come as views or as layout resources, and a set view wins over its resource. Changes made
 * after create do not reach a dialog already built.
 */
package ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.brinotro.reader.R;

import java.util.Arrays;

public class DialogBuilder {
    public static final int DEFAULT_BACKGROUND     = android.R.color.transparent;

    /**
     * Marks a value as not set. It is compared against int options and, after widening to float,
     * against dimAmount. A caller who passes this exact number as a real size or offset has it
     * treated as unset.
     */
    public final static int UNSET = -9527;

    public Context                    appContext;
    public Object                     tag;
    public int                        themeRes         = UNSET;
    public View                       contentView;
    public View                       bodyView;
    public View                       headerView;
    public View                       footerView;
    public DialogInterface.OnCancelListener  cancelListener;
    public DialogInterface.OnDismissListener dismissListener;
    public DialogInterface.OnKeyListener     keyListener;
    public TaskResult         buttonListener;
    public BottomAdHandler          itemListener;
    public TalkAdHandler       showListener;
    public RedPacketHandler          dialogKeyListener;
    public ChapterHelper         focusListener;
    public int                        windowFormat     = UNSET;
    public float                      dimAmount        = UNSET;
    public int                        softInputMode    = UNSET;
    public int                        width            = UNSET;
    public int                        height           = UNSET;
    /**
     * Filled with UNSET in the constructor, but BaseDialog reads it only after setMargins sets
     * hasMargins. padding starts as zeros and is likewise gated by hasPadding.
     */
    public final int[]                margins          = new int[4];
    public boolean                    hasMargins       = false;
    public final int[]                padding          = new int[4];
    public boolean                    hasPadding       = false;
    /**
     * BOTTOM by default, so a dialog with no width set spans the screen width.
     */
    public int                        gravity          = Gravity.BOTTOM;
    /**
     * canceledOnTouchOutside backs setCanceledOnTouchOutside; cancelable backs setCancelable.
     */
    public boolean                    canceledOnTouchOutside = true;
    public boolean                    cancelable       = true;
    public boolean                    animated         = true;
    public int                        animationRes     = UNSET;
    public boolean                    transparentBackground = false;
    public int                        backgroundRes    = android.R.color.white;
    public int                        x                = UNSET;
    public int                        y                = UNSET;
    public float                      cornerTop        = 0.0f;
    public float                      cornerBottom     = 0.0f;
    /**
     * getHeaderView, getFooterView and getBodyView inflate these when no view was given.
     */
    public int                        headerLayoutRes  = UNSET;
    public int                        footerLayoutRes  = UNSET;
    public int                        bodyLayoutRes = UNSET;
    public boolean                keepScreenOn;
    /**
     * Stays null until setBodyHeight is called; BaseDialog applies it to the body view only when
     * it is non-null.
     */
    public FrameLayout.LayoutParams layoutParams = null;

    public DialogBuilder(Context context) {
        // Fails fast on null, because inflation and the dialog both need a context.
        if (context == null) {
            throw new NullPointerException("Context may not be null");
        }
        appContext = context;
        Arrays.fill(margins, UNSET);
    }

    /**
     * Returns the given view when it is set. Otherwise it inflates layoutRes with no parent, so
     * the layout root's own layout_ attributes are dropped; with neither it returns null. The
     * result is not stored, so each call that has only a resource inflates a fresh view.
     */
    private View inflateView(Context context, int layoutRes, View view) {
        if (view != null) {
            return view;
        }
        if (layoutRes != UNSET) {
            view = LayoutInflater.from(context).inflate(layoutRes, null);
        }
        return view;
    }

    public View getContentView() {
        return contentView;
    }

    public int getThemeRes() {
        // Falls back to the DialogDefault style.
        if (themeRes == UNSET) {
            return R.style.DialogDefault;
        }
        return themeRes;
    }

    public boolean isAnimated() {
        return animated;
    }

    public int getWindowFormat() {
        return windowFormat;
    }

    public int getHeight() {
        return height;
    }

    public int getSoftInputMode() {
        return softInputMode;
    }

    public int getWidth() {
        return width;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public boolean isCanceledOnTouchOutside() {
        return canceledOnTouchOutside;
    }

    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }

    public boolean hasMargins() {
        return hasMargins;
    }

    public boolean hasPadding() {
        return hasPadding;
    }

    public DialogBuilder setAnimationRes(int res) {
        animationRes = res;
        return this;
    }

    public DialogBuilder setBackgroundRes(int res) {
        backgroundRes = res;
        return this;
    }

    public DialogBuilder setCancelable(boolean flag) {
        cancelable = flag;
        return this;
    }

    public DialogBuilder setCanceledOnTouchOutside(boolean flag) {
        canceledOnTouchOutside = flag;
        return this;
    }

    public DialogBuilder setBodyView(View view) {
        bodyView = view;
        return this;
    }

    public DialogBuilder setBodyHeight(int height) {
        // The first call creates params of full width, the given height and BOTTOM gravity; later
        // calls change only the height.
        if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, height, Gravity.BOTTOM);
        } else {
            layoutParams.height = height;
        }
        return this;
    }

    public DialogBuilder setHeaderText(String text) {
        return setHeaderText(text, false);
    }

    /**
     * The header becomes a title-styled TextView; empty text yields null and leaves the header empty.
     */
    public DialogBuilder setHeaderText(String text, boolean isNightMode) {
        headerView = DialogViews.createTitleView(text, isNightMode);
        return this;
    }

    public DialogBuilder setDimAmount(float amount) {
        // A value of 0 turns dimming off; leaving it UNSET gives BaseDialog's 0.16.
        dimAmount = amount;
        return this;
    }

    public DialogBuilder setTag(Object tag) {
        this.tag = tag;
        return this;
    }

    public DialogBuilder setFooterView(View view) {
        footerView = view;
        return this;
    }

    public DialogBuilder setGravity(int gravity) {
        this.gravity = gravity;
        return this;
    }

    /**
     * The order left, top, right, bottom matches margins[0..3] as BaseDialog reads them. For
     * example, setMargins(10, 0, 10, 20) leaves 10 px on each side and 20 px below.
     */
    public DialogBuilder setMargins(int left, int top, int right, int bottom) {
        margins[0] = left;
        margins[1] = top;
        margins[2] = right;
        margins[3] = bottom;
        hasMargins = true;
        return this;
    }

    /**
     * Each call builds a new BaseDialog from the current field values.
     */
    public BaseDialog create() {
        return new BaseDialog(this);
    }

    public DialogBuilder setX(int x) {
        this.x = x;
        return this;
    }

    public int getAnimationRes() {
        // An explicit setAnimationRes wins; otherwise getAnimationStyle supplies the default.
        // BaseDialog applies it only while animated is true.
        return animationRes == UNSET ? getAnimationStyle(gravity) : animationRes;
    }

    public DialogBuilder setY(int y) {
        this.y = y;
        return this;
    }

    public DialogBuilder setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
        return this;
    }

    public int getBackgroundRes() {
        // A transparent background overrides any colour passed to setBackgroundRes.
        return isTransparentBackground() ? android.R.color.transparent : backgroundRes;
    }

    /**
     * Only views marked by BaseDialog.markButtonView get this click handler.
     */
    public DialogBuilder setButtonListener(TaskResult listener) {
        buttonListener = listener;
        return this;
    }

    public FrameLayout.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public DialogBuilder setFocusListener(ChapterHelper listener) {
        this.focusListener = listener;
        return this;
    }

    public View getBodyView() {
        return inflateView(appContext, bodyLayoutRes, bodyView);
    }

    /**
     * Only list views marked by BaseDialog.markItemView get this handler.
     */
    public DialogBuilder setItemListener(BottomAdHandler listener) {
        this.itemListener = listener;
        return this;
    }

    public float getDimAmount() {
        return dimAmount;
    }

    public DialogBuilder setKeyListener(RedPacketHandler listener) {
        // Read by BaseDialog.dispatchKeyEvent, which offers every key event to this handler before
        // normal dispatch.
        this.dialogKeyListener = listener;
        return this;
    }

    public Context getContext() {
        return appContext;
    }

    public Object getTag() {
        return tag;
    }

    public DialogBuilder setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListener = listener;
        return this;
    }

    public View getFooterView() {
        return inflateView(appContext, footerLayoutRes, footerView);
    }

    public DialogBuilder setPadding(int left, int top, int right, int bottom) {
        padding[0] = left;
        padding[1] = top;
        padding[2] = right;
        padding[3] = bottom;
        hasPadding = true;
        return this;
    }

    public int getGravity() {
        return gravity;
    }

    public DialogBuilder setCornerRadius(float radius) {
        cornerTop = radius;
        cornerBottom = radius;
        return this;
    }

    public View getHeaderView() {
        return inflateView(appContext, headerLayoutRes, headerView);
    }

    public DialogBuilder setContentView(View view) {
        contentView = view;
        return this;
    }

    public boolean isTransparentBackground() {
        return transparentBackground;
    }

    public DialogBuilder setThemeRes(int themeRes) {
        this.themeRes = themeRes;
        return this;
    }

    public int[] getMargins() {
        // Returns the internal array, not a copy, so writing into it changes the builder's
        // margins.
        return margins;
    }

    public DialogBuilder setTransparentBackground(boolean flag) {
        transparentBackground = flag;
        return this;
    }

    public int getX() {
        return x;
    }

    public DialogBuilder setAnimated(boolean flag) {
        // When false, BaseDialog leaves the window's animation setting unchanged.
        animated = flag;
        return this;
    }

    public int getY() {
        return y;
    }

    public DialogBuilder setFormat(int windowFormat) {
        this.windowFormat = windowFormat;
        return this;
    }

    public DialogInterface.OnCancelListener getOnCancelListener() {
        return cancelListener;
    }

    public DialogBuilder setWidth(int width) {
        this.width = width;
        return this;
    }

    public TaskResult getButtonListener() {
        return buttonListener;
    }

    public ChapterHelper getFocusListener() {
        return focusListener;
    }

    public BottomAdHandler getItemListener() {
        return itemListener;
    }

    public RedPacketHandler getKeyListener() {
        return dialogKeyListener;
    }

    public TalkAdHandler getShowListener() {
        return showListener;
    }

    public DialogInterface.OnDismissListener getOnDismissListener() {
        return dismissListener;
    }

    public DialogInterface.OnKeyListener getOnKeyListener() {
        // setKeyListener fills dialogKeyListener, which getKeyListener returns. This getter
        // returns the separate framework keyListener field, which no setter in this class assigns.
        return keyListener;
    }

    public int[] getPadding() {
        // Also the internal array; writes through it do not set hasPadding.
        return padding;
    }

    public float getCornerTop() {
        return cornerTop;
    }

    public float getCornerBottom() {
        return cornerBottom;
    }

    // Every gravity uses the centre animation.
    private int getAnimationStyle(int gravity) {
        return R.style.Animation_Dialog_Center;
    }
}
